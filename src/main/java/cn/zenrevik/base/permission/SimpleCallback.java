package cn.zenrevik.base.permission;

/** The answer to a permission request. */
public interface SimpleCallback {

    void onSuccess(int requestCode);

    void onFail(int requestCode, String[] permissions, int[] grantResults);
}
