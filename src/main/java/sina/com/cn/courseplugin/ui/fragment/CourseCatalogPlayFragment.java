/*
 * Shows a course's catalog inside the player screen and starts playback from it. loadData sets up
 * the expandable list and, when the host activity carries a course id, requests the course detail;
 * showCatalog then handles one of two shapes (chapters holding lessons, or a flat program list
 * wrapped into a single chapter) or else shows the empty view. In both shapes it writes the course
 * info and the chosen lesson into PlayerCourseActivity's fields, starts playback through that
 * activity, marks the lesson "playnow", and stores chapter and lesson ids in shared preferences
 * under "lastplaychapterid" and "lastplay". Child clicks then move the marker, refresh the
 * adapter, rewrite those keys and play another lesson. Every step casts getActivity() to
 * PlayerCourseActivity, so the fragment only works when hosted by that activity.
 */
package sina.com.cn.courseplugin.ui.fragment;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.pelrezo.framework.network.volley.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import sina.com.cn.courseplugin.R;
import sina.com.cn.courseplugin.adapter.InfinityExpandableAdapter;
import sina.com.cn.courseplugin.api.CourseApi;
import sina.com.cn.courseplugin.model.InfinityModel;
import sina.com.cn.courseplugin.tools.SharedPrefsHelper;
import sina.com.cn.courseplugin.ui.activity.PlayerCourseActivity;
import sina.com.cn.courseplugin.ui.baseCommon.CourseBaseFragment;

public class CourseCatalogPlayFragment extends CourseBaseFragment {
    private ExpandableListView expandList;
    /**
     * Id of the lesson currently marked as playing. A click hands the previous value to the
     * adapter before this field is overwritten with the clicked id.
     */
    private String lastPlayId = "";
    private String clickedChildId;
    private String clickedChapterId;
    private String lastChapterId = "";
    /**
     * Subscription price of the chosen or clicked program, parsed from the lesson; -1 when parsing
     * throws. Only the program branch passes it on to playVideo.
     */
    private double price = -1;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_catalog_course;
    }

    @Override
    public void loadData() {
        // The list must exist before loadCatalog starts, because showCatalog uses expandList as
        // soon as the response arrives.
        initExpandList();
        // An empty courseId skips the request entirely, leaving the list with no adapter.
        if (!((PlayerCourseActivity) getActivity()).courseId.equals("")) {
            loadCatalog(((PlayerCourseActivity) getActivity()).courseId);
        }
    }

    private void initExpandList() {
        expandList = (ExpandableListView) findViewInContent(R.id.expand_list);
        // Setting the indicator to null removes the default expand arrow drawn beside each group.
        expandList.setGroupIndicator(null);
        // setNestedScrollingEnabled exists only from API 21, hence the version check; with it off
        // the list does not take part in nested scrolling with a scrolling parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上有的
            expandList.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Fetches the course detail asynchronously and hands a successful model to showCatalog on the
     * callback.
     */
    private void loadCatalog(String courseId) {
        CourseApi.getCourseDetail(courseId, IntroductionNoTimeFragment.class.getSimpleName(), new ApiCallback<InfinityModel>() {
            @Override
            public void onSuccess(InfinityModel model) {
                // After the fragment has left its activity there is no player to fill.
                if (getActivity() != null) {
                    showCatalog(model);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // getContext() is null once the fragment is detached, so the toast is skipped in
                // that case.
                if (getContext() != null) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Chooses a branch by the model's shape: a non-empty chapter list wins, then a non-empty
     * program list, and anything else, including a null model, shows the empty view.
     */
    private void showCatalog(InfinityModel data) {
        if (data != null && data.getChapter() != null && data.getChapter().size() > 0) {
            ((PlayerCourseActivity) getActivity()).setCourseInfo(data);
            ((PlayerCourseActivity) getActivity()).courseType = data.getType();
            ((PlayerCourseActivity) getActivity()).courseTitle = data.getTitle();


            // With a classId set, the nested scan looks for the lesson whose id matches it and
            // copies its indexes, bought flag and URL into the activity. If no lesson matches, the
            // activity's earlier index and URL values are used unchanged.
            if (((PlayerCourseActivity) getActivity()).classId != null) {
                for (int i = 0; i < data.getChapter().size(); i++) {
                    for (int j = 0; j < data.getChapter().get(i).getClassX().size(); j++) {
                        if (((PlayerCourseActivity) getActivity()).classId.equals(data.getChapter().get(i).getClassX().get(j).getId())) {
                            ((PlayerCourseActivity) getActivity()).lessonIndex = j;
                            ((PlayerCourseActivity) getActivity()).chapterIndex = i;
                            ((PlayerCourseActivity) getActivity()).lessonIsBuy = (data.getChapter().get(i).getClassX().get(j).getIs_buy());
                            ((PlayerCourseActivity) getActivity()).videoUrl = data.getChapter().get(i).getClassX().get(j).getRtmp_url();
                            // break leaves only the lesson loop; the chapter loop keeps running.
                            break;
                        }
                    }
                }
                //播放页面点击课程列表后台播放的是点击的新的课程
                ((PlayerCourseActivity) getActivity()).playVideo(
                        ((PlayerCourseActivity) getActivity()).videoUrl,
                        ((PlayerCourseActivity) getActivity()).lessonIsBuy, data.getChapter().get(((PlayerCourseActivity) getActivity()).chapterIndex).getClassX().get(((PlayerCourseActivity) getActivity()).lessonIndex).getId(),-1);
            } else {
                //播放页面点击课程列表后台播放的是课程最初的一集视频
                ((PlayerCourseActivity) getActivity()).playVideo(
                        data.getChapter().get(0).getClassX().get(0).getRtmp_url(),
                        data.getIs_buy(), data.getChapter().get(0).getClassX().get(0).getId(),-1);
            }
            // Read back from the activity so both the classId path and the first-lesson path mark
            // and expand the lesson the activity now holds.
            int lessonIndex = ((PlayerCourseActivity) getActivity()).lessonIndex;
            int chapterIndex = ((PlayerCourseActivity) getActivity()).chapterIndex;

            // Setting the "playnow" flag on the model before the adapter is built makes the
            // playing lesson show as current on first display.
            data.getChapter().get(chapterIndex).getClassX().get(lessonIndex).setPlaynow("playnow");
            lastChapterId = data.getChapter().get(chapterIndex).getId();
            SharedPrefsHelper.putString(getContext(), "lastplaychapterid", lastChapterId);

            // The adapter is built over the same chapter list the click listener edits, so
            // setPlaynow changes made in a click show up after the notify calls.
            InfinityExpandableAdapter courseListplayExpandableAdapter = new InfinityExpandableAdapter(getActivity(), data.getChapter());
            expandList.setAdapter(courseListplayExpandableAdapter);
            // Opens only the chapter that holds the playing lesson; other groups stay collapsed.
            expandList.expandGroup(chapterIndex);
            lastPlayId = data.getChapter().get(chapterIndex).getClassX().get(lessonIndex).getId();
            // post queues the "lastplay" write on the view's message queue, so it runs after this
            // method returns and after the list has its adapter.
            expandList.post(new Runnable() {
                @Override
                public void run() {
                    SharedPrefsHelper.putString(getContext(), "lastplay", lastPlayId);
                }
            });

            //子监听点击事件
            expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Both branches below read from the clicked lesson; groupPosition and
                    // childPosition index straight into data's chapters and lessons.
                    int is_buy = data.getChapter().get(groupPosition).getClassX().get(childPosition).getIs_buy();
                    String rtmp_url = data.getChapter().get(groupPosition).getClassX().get(childPosition).getRtmp_url();
                    // An unbought lesson (is_buy 0) is played at once as a trial; the "playnow"
                    // marker, lastPlayId and the stored ids are left untouched.
                    if (is_buy == 0) {
                        //试看视频
                        String lesssonrtmp_url = "";
                        if (data.getChapter().get(groupPosition).getClassX().get(childPosition).getRtmp_url() != null) {
                            lesssonrtmp_url = data.getChapter().get(groupPosition).getClassX().get(childPosition).getRtmp_url();
                        }
                        ((PlayerCourseActivity) getActivity()).playVideo(lesssonrtmp_url == null ? "" : lesssonrtmp_url, is_buy, data.getChapter().get(groupPosition).getClassX().get(childPosition).getId(),-1);
                    } else if (!TextUtils.isEmpty(rtmp_url) && !"playnow".equals(data.getChapter().get(groupPosition).getClassX().get(childPosition).getPlaynow())) {
                        // Clears the flag on every lesson of every chapter so only the clicked one
                        // carries "playnow"; chapters with a null lesson list are skipped.
                        for (int i = 0; i < data.getChapter().size(); i++) {
                            if (data.getChapter().get(i).getClassX() != null) {
                                for (int j = 0; j < data.getChapter().get(i).getClassX().size(); j++) {
                                    data.getChapter().get(i).getClassX().get(j).setPlaynow("");
                                }
                            }
                        }

                        data.getChapter().get(groupPosition).getClassX().get(childPosition).setPlaynow("playnow");
                        clickedChildId = data.getChapter().get(groupPosition).getClassX().get(childPosition).getId();
                        clickedChapterId = data.getChapter().get(groupPosition).getId();


                        //为了缓存上次播放成功后缓存播放的这一集  保存本地
                        SharedPrefsHelper.putString(getContext(), "lastplaychapterid", clickedChapterId);
                        // The adapter receives the previously playing id, because lastPlayId is
                        // only replaced with the clicked id after the notify calls.
                        courseListplayExpandableAdapter.setLastPlayId(lastPlayId);
                        courseListplayExpandableAdapter.notifyDataSetChanged();
                        courseListplayExpandableAdapter.notifyDataSetInvalidated();
                        // From here on the clicked lesson is treated as the last played one, both
                        // in this field and in preferences.
                        lastPlayId = clickedChildId;
                        SharedPrefsHelper.putString(getContext(), "lastplay", lastPlayId);
                        if (((data.getChapter().get(groupPosition).getClassX().get(childPosition)).getRtmp_url() != null)) {
                            String lesssonrtmp_url = data.getChapter().get(groupPosition).getClassX().get(childPosition).getRtmp_url();
                            ((PlayerCourseActivity) getActivity()).playVideo(lesssonrtmp_url == null ? "" : lesssonrtmp_url,
                                    is_buy, data.getChapter().get(groupPosition).getClassX().get(childPosition).getId(),-1);
                        }
                    }
                    // Returning true tells the list the click was handled, in every outcome
                    // including the do-nothing case.
                    return true;
                }
            });

        } else if (data != null && data.getProgram() != null && data.getProgram().size() > 0) {

            // A flat program list is wrapped in one chapter titled after the course. Any match
            // therefore has chapterIndex 0, and this chapter's id is never set here.
            List<InfinityModel.Chapter> chapterProgramsList = new ArrayList<>();
            // The wrapper chapter gets only a title and the lessons, so it has no id of its own.
            InfinityModel.Chapter chapterProgram = new InfinityModel.Chapter();
            chapterProgram.setTitle(data.getTitle());
            List<InfinityModel.Chapter.Lesson> programs = new ArrayList<>();

            for (int i = 0; i < data.getProgram().size(); i++) {
                // Each program is copied field by field into a new Lesson so the chapter adapter
                // and the click code can treat programs like chapter lessons.
                InfinityModel.Chapter.Lesson program = new InfinityModel.Chapter.Lesson();
                program.setId(data.getProgram().get(i).getId());
                program.setCourse_id(data.getProgram().get(i).getCourse_id());
                program.setChapter_id(data.getProgram().get(i).getChapter_id());
                program.setType(data.getProgram().get(i).getType());
                program.setNumber(data.getProgram().get(i).getNumber());
                program.setP_uid(data.getProgram().get(i).getP_uid());
                program.setProgram_id(data.getProgram().get(i).getProgram_id());
                program.setRtmp_url(data.getProgram().get(i).getRtmp_url());
                program.setM3u8_url(data.getProgram().get(i).getM3u8_url());
                program.setTitle(data.getProgram().get(i).getTitle());
                program.setContent(data.getProgram().get(i).getContent());
                program.setPicture(data.getProgram().get(i).getPicture());
                program.setQrcode_url(data.getProgram().get(i).getQrcode_url());
                program.setSubscription_price(data.getProgram().get(i).getSubscription_price());
                program.setLength(data.getProgram().get(i).getLength());
                program.setClick_num(data.getProgram().get(i).getClick_num());
                program.setC_time(data.getProgram().get(i).getC_time());
                program.setU_time(data.getProgram().get(i).getU_time());
                program.setUpdate(data.getProgram().get(i).getUpdate());
                program.setIs_buy(data.getProgram().get(i).getIs_buy());
                programs.add(program);
            }

            chapterProgram.setClassX(programs);
            chapterProgramsList.add(chapterProgram);

            ((PlayerCourseActivity) getActivity()).setCourseInfo(data);
            ((PlayerCourseActivity) getActivity()).courseType = data.getType();
            ((PlayerCourseActivity) getActivity()).courseTitle = data.getTitle();

            // Same lookup as the chapter branch, but over the single wrapper chapter, so a match
            // always sets chapterIndex to 0 and lessonIndex to the program's position.
            if (((PlayerCourseActivity) getActivity()).classId != null) {
                for (int i = 0; i < chapterProgramsList.size(); i++) {
                    for (int j = 0; j < chapterProgramsList.get(i).getClassX().size(); j++) {
                        if (((PlayerCourseActivity) getActivity()).classId.equals(chapterProgramsList.get(i).getClassX().get(j).getId())) {
                            ((PlayerCourseActivity) getActivity()).lessonIndex = j;
                            ((PlayerCourseActivity) getActivity()).chapterIndex = i;
                            ((PlayerCourseActivity) getActivity()).lessonIsBuy = (chapterProgramsList.get(i).getClassX().get(j).getIs_buy());
                            ((PlayerCourseActivity) getActivity()).videoUrl = chapterProgramsList.get(i).getClassX().get(j).getRtmp_url();
                            break;
                        }
                    }
                }
            }
            int lessonIndex = ((PlayerCourseActivity) getActivity()).lessonIndex;
            int chapterIndex = ((PlayerCourseActivity) getActivity()).chapterIndex;
            // Any exception from the conversion sets -1; for example a price of "12.5" gives 12.5,
            // while a non-numeric value gives -1.
            try {
                price = Double.valueOf(chapterProgramsList.get(chapterIndex).getClassX().get(lessonIndex).getSubscription_price());
            } catch (Exception e) {
                price = -1;
            }

            // Without a classId the first program is played with the course-level bought flag, yet
            // price still comes from the lesson at the activity's current indexes.
            if (((PlayerCourseActivity) getActivity()).classId != null) {

                ((PlayerCourseActivity) getActivity()).playVideo(((PlayerCourseActivity) getActivity()).videoUrl,
                        ((PlayerCourseActivity) getActivity()).lessonIsBuy, chapterProgramsList.get(chapterIndex).getClassX().get(lessonIndex).getId(), price);
            } else {
                ((PlayerCourseActivity) getActivity()).playVideo(
                        chapterProgramsList.get(0).getClassX().get(0).getRtmp_url(),
                        data.getIs_buy(), chapterProgramsList.get(0).getClassX().get(0).getId(), price);
            }

            chapterProgramsList.get(chapterIndex).getClassX().get(lessonIndex).setPlaynow("playnow");
            InfinityExpandableAdapter courseListplayExpandableAdapter = new InfinityExpandableAdapter(getActivity(), chapterProgramsList);
            // Taken from the program's own chapter_id, since the wrapper chapter has none to
            // offer.
            lastChapterId = chapterProgramsList.get(chapterIndex).getClassX().get(lessonIndex).getChapter_id();

            //为了缓存上次播放成功后缓存播放的这一集  保存本地
            SharedPrefsHelper.putString(getContext(), "lastplaychapterid", lastChapterId);
            // Set before the adapter is attached; the posted Runnable below reads this field when
            // it runs and persists it.
            lastPlayId = chapterProgramsList.get(chapterIndex).getClassX().get(lessonIndex).getId();
            expandList.setAdapter(courseListplayExpandableAdapter);
            expandList.expandGroup(chapterIndex);
            expandList.post(new Runnable() {
                @Override
                public void run() {
                    SharedPrefsHelper.putString(getContext(), "lastplay", lastPlayId);
                }
            });

            //子监听点击事件
            expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The price is parsed again for the clicked program, overwriting the field,
                    // and is what gets passed to playVideo below.
                    int is_buy = chapterProgramsList.get(groupPosition).getClassX().get(childPosition).getIs_buy();
                    String rtmp_url = chapterProgramsList.get(groupPosition).getClassX().get(childPosition).getRtmp_url();
                    try {
                        price = Double.valueOf(chapterProgramsList.get(groupPosition).getClassX().get(childPosition).getSubscription_price());
                    } catch (Exception e) {
                        price = -1;
                    }
                    // A program is playable when it has a URL and is bought, or when the course
                    // type is "6" and the parsed price is exactly 0. For example type "6" with
                    // price "0" passes even with is_buy 0 and an empty URL.
                    if ((!TextUtils.isEmpty(rtmp_url) && is_buy != 0) || ("6".equals(data.getType()) && price == 0)) {
                        //这个if条件判断所有已经购买可以播放的类型
                        if (!"playnow".equals(chapterProgramsList.get(groupPosition).getClassX().get(childPosition).getPlaynow())) {
                            //点击其他不在正在播放的方法
                            for (int i = 0; i < chapterProgramsList.size(); i++) {
                                if (chapterProgramsList.get(i).getClassX() != null) {
                                    for (int j = 0; j < chapterProgramsList.get(i).getClassX().size(); j++) {
                                        chapterProgramsList.get(i).getClassX().get(j).setPlaynow("");
                                    }
                                }
                            }
                            chapterProgramsList.get(groupPosition).getClassX().get(childPosition).setPlaynow("playnow");
                            clickedChildId = chapterProgramsList.get(groupPosition).getClassX().get(childPosition).getId();
                            clickedChapterId = chapterProgramsList.get(groupPosition).getClassX().get(childPosition).getChapter_id();

                            //为了缓存上次播放成功后缓存播放的这一集  保存本地
                            SharedPrefsHelper.putString(getContext(), "lastplaychapterid", clickedChapterId);
                            // As in the chapter branch, the adapter gets the old id and the field
                            // is replaced afterwards.
                            courseListplayExpandableAdapter.setLastPlayId(lastPlayId);
                            courseListplayExpandableAdapter.notifyDataSetChanged();
                            courseListplayExpandableAdapter.notifyDataSetInvalidated();

                            lastPlayId = clickedChildId;
                            SharedPrefsHelper.putString(getContext(), "lastplay", lastPlayId);
                            // Guards against a null URL, which can pass the outer check through
                            // the type "6" free-price case; then no playback starts, though the
                            // marker and preferences have already moved.
                            if (((chapterProgramsList.get(groupPosition).getClassX().get(childPosition)).getRtmp_url() != null)) {
                                String lesssonrtmp_url = chapterProgramsList.get(groupPosition).getClassX().get(childPosition).getRtmp_url();
                                ((PlayerCourseActivity) getActivity()).playVideo(lesssonrtmp_url == null ? "" : lesssonrtmp_url,
                                        is_buy, chapterProgramsList.get(groupPosition).getClassX().get(childPosition).getId(), price);
                            }
                        }
                    } else if (chapterProgramsList.get(groupPosition).getClassX().get(childPosition).getUpdate() != 0) {
                        String rtmpUrl = "";
                        if (chapterProgramsList.get(groupPosition).getClassX().get(childPosition).getRtmp_url() != null) {
                            rtmpUrl = chapterProgramsList.get(groupPosition).getClassX().get(childPosition).getRtmp_url();
                        }
                        ((PlayerCourseActivity) getActivity()).playVideo(rtmpUrl == null ? "" : rtmpUrl, is_buy,
                                chapterProgramsList.get(groupPosition).getClassX().get(childPosition).getId(),-1);
                    }
                    return true;
                }
            });

        } else {
            // Neither chapters nor programs were found, so the placeholder view replaces the list.
            findViewInContent(R.id.lin_no_list).setVisibility(View.VISIBLE);
            expandList.setVisibility(View.GONE);
        }

    }

    /**
     * Only delegates to the base class; the fragment releases none of its own fields or listeners
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
