/*
 * Holds two int values, is_cert and is_evaluate, each 0 until set. The class has only plain
 * getters and setters.
 */
package sina.com.cn.courseplugin.model;

public class Lcs_CertModel extends BaseModel{

    private int is_cert;
    private int is_evaluate;
    public int getIs_cert() {
        return is_cert;
    }

    public void setIs_cert(int is_cert) {
        this.is_cert = is_cert;
    }

    public int getIs_evaluate() {
        return is_evaluate;
    }

    public void setIs_evaluate(int is_evaluate) {
        this.is_evaluate = is_evaluate;
    }
}
