/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): a local file uploaded
 * to the server (POST files/<name>, the meta data added in the query), which answers with the URL
 * it serves the file at. A thumbnail URL is that URL with the size asked in the query.
 */
package com.avos.avoscloud;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class AVFile {
    private final String name;
    private final File file;
    private String url;
    private final Map<String, Object> metaData = new HashMap<>();

    private AVFile(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalFilePath) throws FileNotFoundException {
        File file = new File(absoluteLocalFilePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(absoluteLocalFilePath);
        }
        return new AVFile(name, file);
    }

    public void addMetaData(String key, Object value) {
        metaData.put(key, value);
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        // The query holds only the mode, width and height. The SDK's three-argument form also asks
        // for quality 100 and png format, so its URL ends in /q/100/format/png.
        return url == null ? null : url + "?imageView/" + (scaleToFit ? 2 : 1) + "/w/" + width + "/h/" + height;
    }

    public void saveInBackground(final SaveCallback callback) {
        byte[] bytes;
        String path;
        try {
            bytes = Files.readAllBytes(file.toPath());
            path = "files/" + URLEncoder.encode(name, "UTF-8")
                    + "?metaData=" + URLEncoder.encode(AVUtils.restfulServerData(metaData), "UTF-8");
        } catch (IOException e) {
            callback.internalDone(new AVException(0, e.getMessage(), e));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        PaasClient.cloudInstance().request("POST", path, bytes, type == null ? "application/octet-stream" : type, null,
                false, new GenericObjectCallback() {
                    @Override
                    public void onSuccess(String content, AVException e) {
                        try {
                            url = new JSONObject(content).getString("url");
                        } catch (Exception ex) {
                            e = new AVException(107, "invalid JSON reply", ex);
                        }
                        callback.internalDone(e);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        callback.internalDone(AVErrorUtils.createException(error, content));
                    }
                });
    }
}
