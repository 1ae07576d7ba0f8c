package sina.com.cn.courseplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelrezo.framework.network.error.NetworkErrorCode;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.example.CourseApiServer;
import sina.com.cn.courseplugin.ApiTestSupport.Answer;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.CommentModel;
import sina.com.cn.courseplugin.model.CourseModel;
import sina.com.cn.courseplugin.model.CourseTagModel;
import sina.com.cn.courseplugin.model.CourseViewModel;
import sina.com.cn.courseplugin.model.InfinityModel;
import sina.com.cn.courseplugin.model.Lcs_MyCoursePkg;
import sina.com.cn.courseplugin.model.MyCourseModel;
import sina.com.cn.courseplugin.model.TockenModel;

@RunWith(RobolectricTestRunner.class)
public class CourseApiTest {

    @Before
    public void startApi() throws Exception {
        ApiTestSupport.startApi();
    }

    private static Answer<CourseModel> list(String tag, String page, String price, String status) throws Exception {
        Answer<CourseModel> a = new Answer<>();
        CourseApi.getCourseList("t", "list", tag, page, "10", price, status, a);
        return a.await();
    }

    private static List<String> ids(List<? extends CourseViewModel> rows) {
        List<String> ids = new ArrayList<>();
        for (CourseViewModel row : rows) {
            ids.add(row.getCourse_id());
        }
        return ids;
    }

    private static InfinityModel detail(String id) throws Exception {
        Answer<InfinityModel> a = new Answer<>();
        CourseApi.getCourseDetail(id, "t", a);
        return a.await().body;
    }

    @Test
    public void listFiltersPagesRecommendAndTags() throws Exception {
        CourseModel first = list("0", "1", "", "").body;
        assertEquals(10, first.list.size());
        assertNotNull(first.sys_time);
        assertEquals("王明", first.list.get(0).getPlanner_info().getName());
        assertEquals(Arrays.asList("111", "112"), ids(list("0", "2", "all", "all").body.list));
        assertTrue(list("0", "3", "", "").body.list.isEmpty());
        assertEquals(Arrays.asList("104"), ids(list("0", "1", "free", "end").body.list));
        assertEquals(Arrays.asList("103", "111"), ids(list("148592", "1", "charge", "before").body.list));

        Answer<CourseModel> recommend = new Answer<>();
        CourseApi.getCourseListByType("t", "recommend", recommend);
        assertEquals(Arrays.asList("101", "102", "103", "105", "108"), ids(recommend.await().body.recommend));
        Answer<List<CourseTagModel>> tags = new Answer<>();
        CourseApi.getCourseTags("t", tags);
        assertEquals("试听", tags.await().body.get(0).getName());
        assertEquals(5, tags.body.size());
    }

    @Test
    public void detailFollowEnrolAndBuy() throws Exception {
        InfinityModel course = detail("101");
        assertEquals(0, course.getIs_buy());
        assertEquals("2.2 买卖时机", course.getChapter().get(1).getClassX().get(1).getTitle());
        assertEquals(1, course.getChapter().get(0).getClassX().get(0).getIs_buy());
        assertEquals(0, course.getChapter().get(0).getClassX().get(1).getIs_buy());
        assertEquals(Arrays.asList("个股"), course.getTags());
        assertEquals("103", course.getRelation_courses().get(0).getId());
        assertEquals(12, course.getComment_num());
        assertEquals(0, course.getPlanner_info().getIs_attention());

        Answer<String> follow = new Answer<>(), enrolPaid = new Answer<>(), enrolFree = new Answer<>();
        CourseApi.getUserPlanner("t", "add", "9001", follow);
        CourseApi.addCourseStudy("t", "101", null, enrolPaid);
        CourseApi.addCourseStudy("t", "102", null, enrolFree);
        assertTrue(follow.await().body.contains("\"is_attention\":1"));
        assertEquals(Integer.valueOf(-1005), enrolPaid.await().code);
        assertNotNull(enrolFree.await().body);
        ApiTestSupport.api.buy("101");

        course = detail("101");
        assertEquals(1, course.getIs_buy());
        assertEquals(1, course.getChapter().get(0).getClassX().get(1).getIs_buy());
        assertEquals(1, course.getPlanner_info().getIs_attention());
        Answer<MyCourseModel> mine = new Answer<>();
        CourseApi.getMyCourses("t", "1", "10", mine);
        List<String> myIds = new ArrayList<>();
        for (MyCourseModel.MyCourseItem item : mine.await().body.getData()) {
            myIds.add(item.getCourse_id());
        }
        assertEquals(Arrays.asList("101", "102"), myIds);
    }

    @Test
    public void packagesTokenAndStatistics() throws Exception {
        Answer<List<Lcs_MyCoursePkg>> all = new Answer<>(), mine = new Answer<>();
        Answer<TockenModel> token = new Answer<>();
        Answer<String> stats = new Answer<>();
        ApiTestSupport.api.buy("9001");
        CourseApi.getCoursePkgIndex("t", all);
        CourseApi.getMyCoursePkgs("t", mine);
        CourseApi.getCourseEncryptToken("t", token);
        CourseApi.getCourseStatistics("t", "10111", false, stats);
        Lcs_MyCoursePkg owned = all.await().body.get(0);
        assertEquals("1", owned.getIs_buy());
        assertEquals("1", owned.getCourse().get(0).getExt().getStatus());
        assertNotNull(owned.getCourse().get(0).getEnd_time());
        assertEquals("0", all.body.get(1).getIs_buy());
        assertEquals(null, all.body.get(1).getCourse().get(0).getEnd_time());
        assertEquals(1, mine.await().body.size());
        assertEquals("vod.example", token.await().body.getDomain());
        assertTrue(stats.await().body.contains("\"click_num\":1"));
    }

    @Test
    public void savedCommentIsListedFirst() throws Exception {
        Answer<String> notBuyer = new Answer<>(), saved = new Answer<>();
        ApiTestSupport.api.buy("108");
        CourseApi.saveCourseComment("t", "好课", "101", "5", notBuyer);
        CourseApi.saveCourseComment("t", "讲得好 & 实用", "108", "4", saved);
        assertEquals(Integer.valueOf(-1005), notBuyer.await().code);
        assertNotNull(saved.await().body);

        Answer<CommentModel> comments = new Answer<>(), secondPage = new Answer<>();
        CourseApi.getCourseComments("t", "10", "108", 1, comments);
        CourseApi.getCourseComments("t", "10", "101", 2, secondPage);
        CommentModel page = comments.await().body;
        assertEquals(1, page.getIs_comment());
        assertEquals(4, page.getComment_star());
        assertEquals("讲得好 & 实用", page.getData().get(0).getContent());
        assertEquals("课程学员", page.getData().get(0).getName());
        assertEquals("4", page.getTotal());
        assertEquals(2, secondPage.await().body.getData().size());
        assertEquals(0, secondPage.body.getIs_buy());
    }

    @Test
    public void errorCodeReachesOnFailure() throws Exception {
        Answer<InfinityModel> missing = new Answer<>();
        CourseApi.getCourseDetail("999", "t", missing);
        assertEquals(Integer.valueOf(-1004), missing.await().code);
        assertEquals("课程不存在", missing.msg);
    }

    @Test
    public void unreadableBodyAndNoServer() throws Exception {
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] body = "<html>busy</html>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        System.setProperty(CourseApiServer.SETTING, "127.0.0.1:" + bad.getAddress().getPort());
        Answer<List<CourseTagModel>> tags = new Answer<>();
        Answer<String> enrol = new Answer<>();
        CourseApi.getCourseTags("t", tags);
        CourseApi.addCourseStudy("t", "102", null, enrol);
        assertEquals(Integer.valueOf(NetworkErrorCode.JSON_PARASE_ERROR.getCode()), tags.await().code);
        assertEquals(Integer.valueOf(NetworkErrorCode.JSON_PARASE_ERROR.getCode()), enrol.await().code);
        bad.stop(0);

        Answer<TockenModel> token = new Answer<>();
        CourseApi.getCourseEncryptToken("t", token);
        assertEquals(Integer.valueOf(NetworkErrorCode.NET_CONNECTION_ERROR.getCode()), token.await().code);
    }
}
