/*
 * Holds three server values: sub_lock as an int, use_coupon as a String, and available_list as
 * List<Object>. The list elements carry no declared type, so the reader must check and cast them.
 */
package sina.com.cn.courseplugin.model;

import java.util.List;

public class CouponModel extends BaseModel{

    private int sub_lock;
    private String use_coupon;
    private List<Object> available_list;

    public int getSub_lock() {
        return sub_lock;
    }

    public void setSub_lock(int sub_lock) {
        this.sub_lock = sub_lock;
    }

    public String getUse_coupon() {
        return use_coupon;
    }

    public void setUse_coupon(String use_coupon) {
        this.use_coupon = use_coupon;
    }

    public List<Object> getAvailable_list() {
        return available_list;
    }

    public void setAvailable_list(List<Object> available_list) {
        this.available_list = available_list;
    }
}
