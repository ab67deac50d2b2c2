package com.ixvilio.rpcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvilio.rpcsdk.http.HttpClient;
import com.ixvilio.rpcsdk.http.bean.CommonData;
import com.ixvilio.rpcsdk.http.bean.DeviceData;
import com.ixvilio.rpcsdk.http.bean.LoginData;
import com.ixvilio.rpcsdk.http.callback.LoginDataCallBack;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import gatewaystub.ForwardingServerStub;
import gatewaystub.GatewayHttpStub;
import okhttp3.Call;
import rx.Subscriber;

/** The gateway's HTTP API as the time screens call it: device list, login, bind, unbind. */
public class GatewayHttpTest extends GatewayTestBase {

    private static <T> T next(List<T> results) throws Exception {
        waitFor(() -> !results.isEmpty(), 10000);
        return results.remove(0);
    }

    private static <T> Subscriber<T> into(final List<T> results) {
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }

            @Override
            public void onNext(T t) {
                results.add(t);
            }
        };
    }

    private static LoginData login(String phone, String pwd) throws Exception {
        final List<LoginData> results = new ArrayList<>();
        HttpClient.doLogin(phone, pwd, new LoginDataCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                throw new AssertionError(e);
            }

            @Override
            public void onResponse(LoginData response, int id) {
                results.add(response);
            }
        });
        return next(results);
    }

    @Test
    public void loginGivesForwardingHostAndSession() throws Exception {
        LoginData data = login(PHONE, PWD);
        assertEquals(0, data.getRet());
        assertEquals("127.0.0.1", data.getIp());
        assertTrue(data.getSession_id().startsWith("app-"));

        LoginData wrong = login(PHONE, "wrong");
        assertEquals(1, wrong.getRet());
        assertEquals("用户名或密码错误", wrong.getDescription());
    }

    @Test
    public void deviceListBindAndUnbind() throws Exception {
        List<DeviceData> devices = new ArrayList<>();
        List<CommonData> results = new ArrayList<>();
        HttpClient.getDevices(into(devices), PHONE);
        DeviceData list = next(devices);
        assertEquals("0", list.getStatus());
        assertEquals(1, list.getDevices().size());
        assertEquals(ForwardingServerStub.DEVICE_SESSION_ID, list.getDevices().get(0).getSessionid());
        assertEquals(GatewayHttpStub.SEED_UUID, list.getDevices().get(0).getAp_uuid());

        HttpClient.bindDevice(into(results), PHONE, PWD, "AP-UUID-0002");
        assertEquals("0", next(results).getStatus());
        HttpClient.bindDevice(into(results), PHONE, PWD, "AP-UUID-9999");
        assertEquals("1", next(results).getStatus());
        HttpClient.getDevices(into(devices), PHONE);
        assertEquals(2, next(devices).getDevices().size());

        HttpClient.unBindDevice(into(results), PHONE, PWD, GatewayHttpStub.SEED_UUID);
        assertEquals("0", next(results).getStatus());
        HttpClient.unBindDevice(into(results), PHONE, PWD, GatewayHttpStub.SEED_UUID);
        assertEquals("1", next(results).getStatus());
        HttpClient.getDevices(into(devices), PHONE);
        list = next(devices);
        assertEquals(1, list.getDevices().size());
        assertEquals("AP-UUID-0002", list.getDevices().get(0).getAp_uuid());
    }
}
