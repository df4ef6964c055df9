/*
 * Runs the base networking against a MockWebServer under Robolectric. setUp points Network's
 * Retrofit at the server, and each Owner, a BaseManager, sends an echo through Cache and records
 * what comes back in baseResponse or baseError. The tests check that a reply goes only to the
 * manager whose transaction it carries, that body codes, HTTP failures and a dead server all
 * arrive as errors, that a 401 code reopens login, that cookies are returned, and how Cache
 * resolves interfaces. Responses are served in the order they were enqueued and calls finish on
 * other threads, hence Wait.until.
 */
package com.solritor.base;

import android.content.Intent;

import com.solritor.base.manager.BaseManager;
import com.solritor.base.network.BaseRequest;
import com.solritor.base.network.BaseResponse;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.network.Network;
import com.solritor.phone.Wait;
import com.solritor.phone.account.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    public interface IEchoNet {
        @POST("user/rest/session/echo")
        Call<BaseResponse> echo(@Body BaseRequest request);
    }

    /**
     * The two instances share one server, and what each collects shows where the network layer
     * routed a reply.
     */
    static class Owner extends BaseManager {
        List<BaseResponse> replies = new ArrayList<>();
        List<ErrorResponse> errors = new ArrayList<>();

        void send() {
            Cache.get(IEchoNet.class).echo(new BaseRequest(transactions.createTransaction()))
                    .enqueue(new Network.IHCallBack<>(new BaseRequest(transactions.createTransaction())));
        }

        boolean owns(BaseResponse response) {
            return transactions.isMyTransaction(response);
        }

        String newId() {
            return transactions.createTransaction();
        }

        @Override
        protected void baseResponse(BaseResponse response) {
            replies.add(response);
        }

        @Override
        protected void baseError(ErrorResponse errorResponse) {
            errors.add(errorResponse);
        }
    }

    private MockWebServer server;
    private Owner mine;
    private Owner other;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Cache keeps instances between calls, as the last test shows, so it is cleared to keep an
        // echo service bound to an earlier test's server from being reused.
        Cache.caches.clear();
        // The interceptor passes each request on unchanged.
        Network.initRetrofit(server.url("/").toString(), true, chain -> chain.proceed(chain.request()), 5);
        mine = new Owner();
        other = new Owner();
    }

    @After
    public void tearDown() throws Exception {
        mine.destroy();
        other.destroy();
        server.shutdown();
    }

    @Test
    public void replyReachesOnlyItsOwnerWithItsRequest() {
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"message\":\"ok\"}"));
        mine.send();
        Wait.until(() -> mine.replies.size() == 1);
        assertTrue(other.replies.isEmpty());
        assertTrue(mine.errors.isEmpty());
        assertTrue(mine.owns(mine.replies.get(0)));
        assertTrue(!other.owns(mine.replies.get(0)));
        assertEquals("ok", mine.replies.get(0).message);
    }

    @Test
    public void failedRepliesArriveAsErrors() throws Exception {
        // The first reply is an HTTP 200 with an error code in its body and the second an HTTP 500
        // with no body; the third call, made after shutdown, cannot connect.
        server.enqueue(new MockResponse().setBody("{\"code\":\"500\",\"message\":\"wrong password\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        mine.send();
        Wait.until(() -> mine.errors.size() == 1);
        mine.send();
        Wait.until(() -> mine.errors.size() == 2);
        assertEquals("wrong password", mine.errors.get(0).message);
        // The HTTP 500 shows up as code "500" in the error.
        assertEquals("500", mine.errors.get(1).code);
        server.shutdown();
        mine.send();
        Wait.until(() -> mine.errors.size() == 3);
        assertTrue(mine.errors.get(2).isNetworkBroken());
        assertTrue(mine.replies.isEmpty() && other.errors.isEmpty());
    }

    @Test
    public void invalidSessionOpensLoginAgain() {
        // A 401 code in the body is delivered as an error and also starts LoginActivity with
        // loginagain set, as the shadow application records.
        server.enqueue(new MockResponse().setBody("{\"code\":\"401\",\"message\":\"session invalid\"}"));
        mine.send();
        Wait.until(() -> mine.errors.size() == 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("loginagain", false));
    }

    @Test
    public void storedCookiesAreSentBack() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "session=abc; Path=/").setBody("{\"code\":\"200\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\"}"));
        mine.send();
        Wait.until(() -> mine.replies.size() == 1);
        mine.send();
        Wait.until(() -> mine.replies.size() == 2);
        // Discards the first recorded request; the second must send back only name=value, without
        // the Path attribute.
        server.takeRequest();
        assertEquals("session=abc", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void cacheMapsNetInterfacesAndImplementations() {
        // A net interface resolves to a dynamic proxy, while a manager interface resolves to its
        // implementation class and to the same instance on each call.
        assertTrue(java.lang.reflect.Proxy.isProxyClass(Cache.get(IEchoNet.class).getClass()));
        Object manager = Cache.get(com.solritor.fileupload.manager.IUploadTaskManager.class);
        assertEquals("com.solritor.fileupload.manager.UploadTaskManager", manager.getClass().getName());
        assertSame(manager, Cache.get(com.solritor.fileupload.manager.IUploadTaskManager.class));
        // assertNotSame compares references, so it checks that each createTransaction call returns
        // a distinct String object.
        assertNotSame(mine.newId(), other.newId());
    }
}
