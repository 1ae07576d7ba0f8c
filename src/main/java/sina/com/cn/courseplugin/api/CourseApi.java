/*
 * Turns each course endpoint into one static method. The method builds the URL with Uri.Builder,
 * passes it through the NetworkFacade request builder, and forwards the outcome to the caller's
 * ApiCallback. Object endpoints parse the body into a DataWrapper through a Gson TypeToken and
 * hand on only its data. Several of them first copy the wrapper's sys_time onto that data, so the
 * payload carries the server time. String endpoints skip mapping and pass the raw body through for
 * the caller to parse. The class has no fields, so each call keeps its own Uri.Builder and
 * anonymous callback and no per-request state is held here.
 */
package sina.com.cn.courseplugin.api;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.pelrezo.framework.network.DataWrapper;
import com.pelrezo.framework.network.error.NetworkErrorCode;
import com.pelrezo.framework.network.volley.ApiCallback;
import com.pelrezo.framework.network.volley.NetworkCallback;
import com.pelrezo.framework.network.volley.NetworkFacade;

import java.util.List;

import sina.com.cn.courseplugin.CourseApp;
import sina.com.cn.courseplugin.model.CommentModel;
import sina.com.cn.courseplugin.model.CourseModel;
import sina.com.cn.courseplugin.model.CourseTagModel;
import sina.com.cn.courseplugin.model.InfinityModel;
import sina.com.cn.courseplugin.model.Lcs_MyCoursePkg;
import sina.com.cn.courseplugin.model.MyCourseModel;
import sina.com.cn.courseplugin.model.TockenModel;

/**
 * Static request helpers for the course endpoints. Each one adds the shared parameters through
 * CommonParams first, then its own keys, and sends with CourseApp.requestHeaders. uid goes to send,
 * not into the query. The ApiCallback gets either onSuccess or onFailure.
 */
public class CourseApi {

    /**
     * Parameter names do not match the query keys they fill: opt goes to type, type goes to tag,
     * and tag goes to status, while page, num and price keep their names. For example,
     * getCourseList(uid, "1", "5", "2", "10", "0", "3", cb) appends type=1, tag=5, page=2, num=10,
     * price=0 and status=3 after the common keys. Passing arguments by their names therefore
     * silently sends a different filter.
     */
    public static void getCourseList(String uid, String opt, String type, String page, String num, String price, String tag, final ApiCallback<CourseModel> listener) {
        Uri.Builder builder = CommonParams.append(Uri.parse("https://api.example/apic1/CourseIndex").buildUpon());
        builder.appendQueryParameter("type", opt);
        builder.appendQueryParameter("tag", type);
        builder.appendQueryParameter("page", page);
        builder.appendQueryParameter("num", num);
        builder.appendQueryParameter("price", price);
        builder.appendQueryParameter("status", tag);

        // The anonymous TypeToken subclass keeps the full generic type DataWrapper<CourseModel> at
        // runtime, which erasure would otherwise drop. This lets the mapping step target
        // CourseModel inside the wrapper.
        NetworkFacade.getInstance().getRequestFactory()
                .createRequest(CourseApp.requestHeaders)
                .pathUrl(builder.toString())
                .fromJsonObject()
                .mappingInto(new TypeToken<DataWrapper<CourseModel>>() {
                })
                .send(uid, new NetworkCallback<DataWrapper<CourseModel>>() {
                    @Override
                    public void onRequestSuccess(DataWrapper<CourseModel> result) {
                        // sys_time lives on the wrapper, not on the payload, so it is copied down
                        // before delivery. The null check skips the copy when the server sends no
                        // data, but onSuccess still runs, with null, so callers must handle a null
                        // CourseModel.
                        if (result.getData() != null) {
                            result.getData().sys_time = result.sys_time;
                        }
                        listener.onSuccess(result.getData());
                    }

                    @Override
                    public void onRequestError(int i, String s) {
                        // The failure code and message pass through unchanged; nothing here
                        // retries or translates them.
                        listener.onFailure(i, s);
                    }
                });

    }

    /**
     * Uses the same CourseIndex endpoint as getCourseList but sends only type, filled from status,
     * and leaves tag, page, num, price and status out of the query.
     */
    public static void getCourseListByType(String uid, String status, final ApiCallback<CourseModel> listener) {
        Uri.Builder builder = CommonParams.append(Uri.parse("https://api.example/apic1/CourseIndex").buildUpon());
        builder.appendQueryParameter("type", status);
        NetworkFacade.getInstance().getRequestFactory()
                .createRequest(CourseApp.requestHeaders)
                .pathUrl(builder.toString())
                .fromJsonObject()
                .mappingInto(new TypeToken<DataWrapper<CourseModel>>() {
                })
                .send(uid, new NetworkCallback<DataWrapper<CourseModel>>() {
                    @Override
                    public void onRequestSuccess(DataWrapper<CourseModel> result) {
                        if (result.getData() != null) {
                            result.getData().sys_time = result.sys_time;
                        }
                        listener.onSuccess(result.getData());
                    }

                    @Override
                    public void onRequestError(int i, String s) {
                        listener.onFailure(i, s);
                    }
                });
    }

    /**
     * The type key is fixed at 4, so callers cannot choose another value. The list is forwarded as
     * parsed, without a sys_time copy, and may be null.
     */
    public static void getCourseTags(String uid, final ApiCallback<List<CourseTagModel>> listener) {
        Uri.Builder builder = CommonParams.append(Uri.parse("https://api.example/apic1/getTag").buildUpon());
        builder.appendQueryParameter("type", "4");
        NetworkFacade.getInstance().getRequestFactory()
                .createRequest(CourseApp.requestHeaders)
                .pathUrl(builder.toString())
                .fromJsonObject()
                .mappingInto(new TypeToken<DataWrapper<List<CourseTagModel>>>() {
                })
                .send(uid, new NetworkCallback<DataWrapper<List<CourseTagModel>>>() {
                    @Override
                    public void onRequestSuccess(DataWrapper<List<CourseTagModel>> result) {
                        listener.onSuccess(result.getData());
                    }

                    @Override
                    public void onRequestError(int i, String s) {
                        listener.onFailure(i, s);
                    }
                });
    }

    public static void getCourseDetail(String course_id, String uid, final ApiCallback<InfinityModel> listener) {
        Uri.Builder builder = CommonParams.append(Uri.parse("https://api.example/apic1/CourseDetail").buildUpon());
        builder.appendQueryParameter("course_id", course_id);
        NetworkFacade.getInstance().getRequestFactory()
                .createRequest(CourseApp.requestHeaders)
                .pathUrl(builder.toString())
                .fromJsonObject()
                .mappingInto(new TypeToken<DataWrapper<InfinityModel>>() {
                })
                .send(uid, new NetworkCallback<DataWrapper<InfinityModel>>() {
                    @Override
                    public void onRequestSuccess(DataWrapper<InfinityModel> result) {
                        // InfinityModel takes the server time through setSys_time rather than a
                        // public field. The rule matches the list calls: copy only when data is
                        // non-null, then deliver even a null.
                        if (result.getData() != null) {
                            result.getData().setSys_time(result.sys_time);
                        }
                        listener.onSuccess(result.getData());
                    }

                    @Override
                    public void onRequestError(int i, String s) {
                        listener.onFailure(i, s);
                    }
                });
    }

    /**
     * page and num are strings passed as given. Nothing checks that they are numeric or positive
     * before sending.
     */
    public static void getMyCourses(String uid, String page, String num, final ApiCallback<MyCourseModel> listener) {
        Uri.Builder builder = CommonParams.append(Uri.parse("https://api.example/apic1/myCourses").buildUpon());
        builder.appendQueryParameter("num", num);
        builder.appendQueryParameter("page", page);
        NetworkFacade.getInstance().getRequestFactory()
                .createRequest(CourseApp.requestHeaders)
                .pathUrl(builder.toString())
                .fromJsonObject()
                .mappingInto(new TypeToken<DataWrapper<MyCourseModel>>() {
                })
                .send(uid, new NetworkCallback<DataWrapper<MyCourseModel>>() {
                    @Override
                    public void onRequestSuccess(DataWrapper<MyCourseModel> result) {
                        if (result.getData() != null) {
                            result.getData().sys_time = result.sys_time;
                        }
                        // Delivers the wrapper's data field directly rather than through
                        // getData(), after the same null-guarded sys_time copy.
                        listener.onSuccess(result.data);
                    }

                    @Override
                    public void onRequestError(int i, String s) {
                        listener.onFailure(i, s);
                    }
                });
    }

    /**
     * fromJSONString delivers the response body as a String with no DataWrapper unwrapping, so the
     * caller receives the whole body unparsed. opt and puid fill the opt and p_uid keys.
     */
    public static void getUserPlanner(String uid, String opt, String puid, final ApiCallback<String> listener) {
        Uri.Builder builder = CommonParams.append(Uri.parse("https://api.example/apic1/userPlanner").buildUpon());
        builder.appendQueryParameter("opt", opt);
        builder.appendQueryParameter("p_uid", puid);
        NetworkFacade.getInstance().getRequestFactory()
                .createRequest(CourseApp.requestHeaders)
                .pathUrl(builder.toString())
                .fromJSONString()
                .send(uid, new NetworkCallback<String>() {
                    @Override
                    public void onRequestSuccess(String result) {
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onRequestError(int i, String s) {
                        listener.onFailure(i, s);
                    }
                });
    }

    /**
     * The comment text travels in the query string. Uri.Builder percent-encodes it, so spaces and
     * non-ASCII text are encoded rather than breaking the URL.
     */
    public static void saveCourseComment(String uid, String comment, String course_id, String star, final ApiCallback<String> listener) {
        // star is sent exactly as passed; nothing here keeps it within any rating range.
        Uri.Builder builder = CommonParams.append(Uri.parse("https://api.example/apic1/saveCourseComment").buildUpon());
        builder.appendQueryParameter("comment", comment);
        builder.appendQueryParameter("course_id", course_id);
        builder.appendQueryParameter("star", star);
        NetworkFacade.getInstance().getRequestFactory()
                .createRequest(CourseApp.requestHeaders)
                .pathUrl(builder.toString())
                .fromJSONString()
                .send(uid, new NetworkCallback<String>() {
                    @Override
                    public void onRequestSuccess(String result) {
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onRequestError(int i, String s) {
                        listener.onFailure(i, s);
                    }
                });

    }

    /**
     * Sends course_id and class_id together in one request. An empty string still appends its key,
     * with an empty value, for example class_id=.
     */
    public static void addCourseStudy(String uid, String course_id, String class_id, final ApiCallback<String> listener) {
        Uri.Builder builder = CommonParams.append(Uri.parse("https://api.example/apic1/CourseAddStudy").buildUpon());
        builder.appendQueryParameter("course_id", course_id);
        builder.appendQueryParameter("class_id", class_id);
        NetworkFacade.getInstance().getRequestFactory()
                .createRequest(CourseApp.requestHeaders)
                .pathUrl(builder.toString())
                .fromJSONString()
                .send(uid, new NetworkCallback<String>() {
                    @Override
                    public void onRequestSuccess(String result) {
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onRequestError(int i, String s) {
                        listener.onFailure(i, s);
                    }
                });

    }

    public static void getCourseStatistics(String uid, String course_id, boolean isCourse, final ApiCallback<String> listener) {
        Uri.Builder builder = CommonParams.append(Uri.parse("https://api.example/apic1/courseStatistics").buildUpon());
        // The same id argument fills course_id when isCourse is true and class_id otherwise, never
        // both. For example, getCourseStatistics(uid, "42", false, cb) sends class_id=42 and no
        // course_id.
        if (isCourse) {
            builder.appendQueryParameter("course_id", course_id);
        } else {
            builder.appendQueryParameter("class_id", course_id);
        }
        NetworkFacade.getInstance().getRequestFactory()
                .createRequest(CourseApp.requestHeaders)
                .pathUrl(builder.toString())
                .fromJSONString()
                .send(uid, new NetworkCallback<String>() {
                    @Override
                    public void onRequestSuccess(String result) {
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onRequestError(int i, String s) {
                        listener.onFailure(i, s);
                    }
                });

    }

    public static void getCourseComments(String uid, String num, String course_id, int page, final ApiCallback<CommentModel> listener) {
        Uri.Builder builder = CommonParams.append(Uri.parse("https://api.example/apic1/CourseComment").buildUpon());
        builder.appendQueryParameter("num", num);
        builder.appendQueryParameter("course_id", course_id);
        // page arrives as an int and is turned into text by concatenation, so 3 becomes "3". A
        // negative page is sent as it is, for example "-1".
        builder.appendQueryParameter("page", page + "");
        NetworkFacade.getInstance().getRequestFactory()
                .createRequest(CourseApp.requestHeaders)
                .pathUrl(builder.toString())
                .fromJsonObject()
                .mappingInto(new TypeToken<DataWrapper<CommentModel>>() {
                })
                .send(uid, new NetworkCallback<DataWrapper<CommentModel>>() {

                    @Override
                    public void onRequestSuccess(DataWrapper<CommentModel> datawrapper) {
                        CommentModel commentModel = datawrapper.data;
                        // Unlike the other object endpoints, a null payload becomes onFailure with
                        // the NET_CONNECTION_EMPTY code and description. onSuccess here therefore
                        // never receives null.
                        if (commentModel != null)
                            listener.onSuccess(commentModel);
                        else
                            listener.onFailure(NetworkErrorCode.NET_CONNECTION_EMPTY.getCode(), NetworkErrorCode.NET_CONNECTION_EMPTY.getDescription());
                    }

                    @Override
                    public void onRequestError(int i, String s) {
                        listener.onFailure(i, s);
                    }
                });

    }

    /**
     * Sends no endpoint-specific keys, only the common parameters and headers. The token model is
     * passed on without a null check, so onSuccess may receive null.
     */
    public static void getCourseEncryptToken(String uid, final ApiCallback<TockenModel> listener) {
        Uri.Builder builder = CommonParams.append(Uri.parse("https://api.example/apic1/courseEncrypt").buildUpon());
        NetworkFacade.getInstance().getRequestFactory()
                .createRequest(CourseApp.requestHeaders)
                .pathUrl(builder.toString())
                .fromJsonObject()
                .mappingInto(new TypeToken<DataWrapper<TockenModel>>() {
                })
                .send(uid, new NetworkCallback<DataWrapper<TockenModel>>() {
                    @Override
                    public void onRequestSuccess(DataWrapper<TockenModel> result) {
                        listener.onSuccess(result.data);
                    }

                    @Override
                    public void onRequestError(int i, String s) {
                        listener.onFailure(i, s);
                    }
                });

    }

    /**
     * Same request shape as getMyCoursePkgs below; the two differ only in path. The list is
     * forwarded as parsed, null included.
     */
    public static void getCoursePkgIndex(String uid, final ApiCallback<List<Lcs_MyCoursePkg>> listener) {
        Uri.Builder builder = CommonParams.append(Uri.parse("https://api.example/apic1/coursePkgIndex").buildUpon());
        NetworkFacade.getInstance().getRequestFactory()
                .createRequest(CourseApp.requestHeaders)
                .pathUrl(builder.toString())
                .fromJsonObject()
                .mappingInto(new TypeToken<DataWrapper<List<Lcs_MyCoursePkg>>>() {
                })
                .send(uid, new NetworkCallback<DataWrapper<List<Lcs_MyCoursePkg>>>() {
                    @Override
                    public void onRequestSuccess(DataWrapper<List<Lcs_MyCoursePkg>> result) {
                        listener.onSuccess(result.getData());
                    }

                    @Override
                    public void onRequestError(int i, String s) {
                        listener.onFailure(i, s);
                    }
                });
    }

    /**
     * Like coursePkgIndex, it does no sys_time copy and no null handling before calling onSuccess.
     */
    public static void getMyCoursePkgs(String uid, final ApiCallback<List<Lcs_MyCoursePkg>> listener) {
        Uri.Builder builder = CommonParams.append(Uri.parse("https://api.example/apic1/myCoursePkg").buildUpon());
        NetworkFacade.getInstance().getRequestFactory()
                .createRequest(CourseApp.requestHeaders)
                .pathUrl(builder.toString())
                .fromJsonObject()
                .mappingInto(new TypeToken<DataWrapper<List<Lcs_MyCoursePkg>>>() {
                })
                .send(uid, new NetworkCallback<DataWrapper<List<Lcs_MyCoursePkg>>>() {
                    @Override
                    public void onRequestSuccess(DataWrapper<List<Lcs_MyCoursePkg>> result) {
                        listener.onSuccess(result.getData());
                    }

                    @Override
                    public void onRequestError(int i, String s) {
                        listener.onFailure(i, s);
                    }
                });
    }

}
