package cn.zenrevik.base.bean;

/** A partner binding, as handed to UserInfoHelper.FetchBindInfoListener. */
public class BindInfo {
}
