// Stands in for the host's analytics object, whose methods the plug-in calls by reflection.
package com.sina.licaishi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Each call is recorded in events as the method name followed by its arguments, leaving out the
 * Context.
 */
public class SensorStatisticEvent {
    public final List<List<Object>> events = new ArrayList<>();

    private void record(Object... event) {
        events.add(Arrays.asList(event));
    }

    public void action(String key) {
        record("action", key);
    }

    public void action(String key, Map<String, Object> map) {
        record("action", key, map);
    }

    public void click_recommend_course(Context context, String type, String tag, String leader_id, String course_id) {
        record("click_recommend_course", type, tag, leader_id, course_id);
    }

    public void click_tab(Context context, String tag) {
        record("click_tab", tag);
    }

    public void click_analyze_price_of_screening(Context context, String keyword, String rank) {
        record("click_analyze_price_of_screening", keyword, rank);
    }

    public void click_analyze_item_of_screening(Context context, String course_status, String fee_type) {
        record("click_analyze_item_of_screening", course_status, fee_type);
    }

    public void click_analyze_course(Context context, String select_classification, String price, String use_time,
                                     String course_status, String course_id) {
        record("click_analyze_course", select_classification, price, use_time, course_status, course_id);
    }

    public void click_course_learn(Context context, String tag, String select_classification, String adviser_id,
                                   String course_id, int duration) {
        record("click_course_learn", tag, select_classification, adviser_id, course_id, duration);
    }

    public void click_share_learn(Context context, String course_id) {
        record("click_share_learn", course_id);
    }

    public void click_course_learn_time(Context context, String tag, String select_classification) {
        record("click_course_learn_time", tag, select_classification);
    }

    public void click_audition(Context context, String subject, String select_classification, String adviser_id,
                               String course_id) {
        record("click_audition", subject, select_classification, adviser_id, course_id);
    }
}
