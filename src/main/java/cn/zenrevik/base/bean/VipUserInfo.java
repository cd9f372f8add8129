package cn.zenrevik.base.bean;

/** One VIP the user holds, as the charge check reports it. */
public class VipUserInfo {

    public String type;
}
