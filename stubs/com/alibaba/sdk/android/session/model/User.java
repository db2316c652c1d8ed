// Stand-in for the Alibaba (Baichuan) login SDK: the Taobao user of a Session.
package com.alibaba.sdk.android.session.model;

public class User {
    public String nick;
}
