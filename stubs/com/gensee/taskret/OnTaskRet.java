// Stands in for the Gensee SDK's OnTaskRet (the result callback of an SDK task).
package com.gensee.taskret;

public interface OnTaskRet {
    void onTaskRet(boolean ret, int iret, String desc);
}
