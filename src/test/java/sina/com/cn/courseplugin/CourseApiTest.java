/*
 * Checks that CourseApi hands failures to onFailure. An error code and message from
 * CourseApiServer for an unknown course arrive as they are. A non-JSON body from a throwaway local
 * HTTP server is reported as the parse error code. Each test gets a fresh CourseApiServer.
 */
package sina.com.cn.courseplugin;

import static org.junit.Assert.assertEquals;

import com.pelrezo.framework.network.error.NetworkErrorCode;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;

import api.example.CourseApiServer;
import sina.com.cn.courseplugin.ApiTestSupport.Answer;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.CourseTagModel;
import sina.com.cn.courseplugin.model.InfinityModel;

@RunWith(RobolectricTestRunner.class)
public class CourseApiTest {

    @Before
    public void startApi() throws Exception {
        ApiTestSupport.startApi();
    }

    @Test
    public void errorCodeReachesOnFailure() throws Exception {
        Answer<InfinityModel> missing = new Answer<>();
        CourseApi.getCourseDetail("999", "t", missing);
        // The server answers course 999 with code -1004 and that message, and both reach onFailure
        // unchanged.
        assertEquals(Integer.valueOf(-1004), missing.await().code);
        assertEquals("课程不存在", missing.msg);
    }

    @Test
    public void unreadableBodyReachesOnFailureAsParseError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] body = "<html>busy</html>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        // CourseApi takes its host and port from this property, so both requests below go to the
        // server that answers HTML with status 200.
        System.setProperty(CourseApiServer.SETTING, "127.0.0.1:" + bad.getAddress().getPort());
        Answer<List<CourseTagModel>> tags = new Answer<>();
        Answer<String> enrol = new Answer<>();
        CourseApi.getCourseTags("t", tags);
        CourseApi.addCourseStudy("t", "102", null, enrol);
        // A list result and a plain string result both fail parsing with the same code.
        assertEquals(Integer.valueOf(NetworkErrorCode.JSON_PARASE_ERROR.getCode()), tags.await().code);
        assertEquals(Integer.valueOf(NetworkErrorCode.JSON_PARASE_ERROR.getCode()), enrol.await().code);
        bad.stop(0);
    }
}
