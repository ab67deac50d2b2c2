package com.ixvilio.netdiscsdk.webdav.filebrowser.util;

import java.util.LinkedList;

/**
 * 路径工具: joins and resolves paths of remote URLs (smb://host/a/b/, http://host:port/a/b/).
 */
public class PathUtil {

    /**
     * Resolves path against baseUrl, which is taken as a directory. ".", ".." and empty parts are
     * folded, and a leading "/" in path adds nothing to the base. ".." never climbs above the
     * host. The result always ends in "/", as jcifs lists only directory URLs ending so.
     */
    public static String retrieve(String baseUrl, String path) {
        String prefix = "";
        String basePath = baseUrl;
        int scheme = baseUrl.indexOf("://");
        if (scheme >= 0) {
            int slash = baseUrl.indexOf('/', scheme + 3);
            prefix = slash < 0 ? baseUrl : baseUrl.substring(0, slash);
            basePath = slash < 0 ? "" : baseUrl.substring(slash);
        }

        LinkedList<String> parts = new LinkedList<String>();
        for (String s : (basePath + "/" + path).split("/")) {
            if (s.length() == 0 || s.equals(".")) {
                continue;
            }
            if (s.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.removeLast();
                }
            } else {
                parts.add(s);
            }
        }

        StringBuilder sb = new StringBuilder(prefix).append('/');
        for (String s : parts) {
            sb.append(s).append('/');
        }
        return sb.toString();
    }

    /**
     * The last name of a URL or path, with its trailing "/" when it has one, as jcifs names
     * folders: "d/" for "smb://h/share/d/", "a.txt" for "smb://h/share/a.txt".
     */
    public static String getLastComponent(String url) {
        int end = url.endsWith("/") ? url.length() - 1 : url.length();
        return url.substring(url.lastIndexOf('/', end - 1) + 1);
    }

    /**
     * Joins the parts with single "/"; withRoot puts a "/" in front. Empty parts are skipped.
     */
    public static String appendPath(boolean withRoot, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            String p = part;
            while (p.startsWith("/")) {
                p = p.substring(1);
            }
            while (p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            if (p.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(p);
        }
        return withRoot ? "/" + sb : sb.toString();
    }
}
