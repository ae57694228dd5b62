/*
 * Holds the request payload that VelvonexHttpHelper serialises with Gson. Each top-level field
 * becomes one JSON key holding a nested block, and the nested fields' snake_case names become the
 * inner keys. The constructor fills the device block from DeviceInfo and the Context. Every other
 * block except extend exists from construction, so their getters return non-null objects that
 * callers fill before passing the Model to a request method. A block left empty is still sent, as
 * {}.
 */
package com.velvonex.sdk.http;

import android.content.Context;

import com.velvonex.sdk.common.DeviceInfo;

/**
 * The JSON body of every request to the SDK's server (serialised with Gson). The device block
 * tells the server which device and package ask; the Context itself is not sent.
 */
public class Model {

    /**
     * Gson uses field names as JSON keys, so renaming any field here or in a nested class changes
     * what the server receives.
     */
    private User user = new User();
    private Verify verify = new Verify();
    private Facebook facebook = new Facebook();
    private Payments_channel payments_channel = new Payments_channel();
    private Game_product game_product = new Game_product();
    private Order order = new Order();
    private Role role = new Role();
    /**
     * Unlike the other blocks, this starts null, so Gson leaves the extend key out of the JSON
     * entirely until setExtend supplies an object.
     */
    private Extend extend;
    private Analysis_data analysis_data = new Analysis_data();
    /**
     * Has no accessors; only the constructor fills it, and Gson reads its private fields directly.
     */
    private Device device = new Device();

    /**
     * A Context is needed because getDeviceUUID reads SharedPreferences, and on the very first
     * call it also writes a new id there.
     */
    public Model(Context context) {
        device.device_id = DeviceInfo.getInstance(context).getDeviceUUID(context);
        // The running app's package name, sent under device.package_name.
        device.package_name = context.getPackageName();
    }

    public User getUser() {
        return user;
    }

    public Verify getVerify() {
        return verify;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public Payments_channel getPayments_channel() {
        return payments_channel;
    }

    public Game_product getGame_product() {
        return game_product;
    }

    public Order getOrder() {
        return order;
    }

    public Role getRole() {
        return role;
    }

    /**
     * Returns null until setExtend has been called.
     */
    public Extend getExtend() {
        return extend;
    }

    public void setExtend(Extend extend) {
        this.extend = extend;
    }

    public Analysis_data getAnalysis_data() {
        return analysis_data;
    }

    /**
     * The enclosing class's constructor writes these private fields, which Java allows from the
     * outer class; nothing else sets them.
     */
    public static class Device {
        private String device_id;
        private String package_name;
    }

    /**
     * The account block. Every string starts null and is left out by Gson until set.
     */
    public static class User {

        private String user_id;
        private String user_name;
        private String nick_name;
        private String email;
        private String password;
        private String new_password;
        private String tel;
        private String tel_code;
        /**
         * A primitive, so it is never absent: an unset user_type is sent as 0, and even a fresh
         * Model sends "user":{"user_type":0}.
         */
        private int user_type;
        private String user_from;
        private String openid;
        private String access_token;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getNew_password() {
            return new_password;
        }

        public void setNew_password(String new_password) {
            this.new_password = new_password;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getTel_code() {
            return tel_code;
        }

        public void setTel_code(String tel_code) {
            this.tel_code = tel_code;
        }

        public int getUser_type() {
            return user_type;
        }

        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public String getUser_from() {
            return user_from;
        }

        public void setUser_from(String user_from) {
            this.user_from = user_from;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }
    }

    /**
     * Three free-form strings; no value is checked here.
     */
    public static class Verify {

        private String way;
        private String api_action;
        private String code;

        public String getWay() {
            return way;
        }

        public void setWay(String way) {
            this.way = way;
        }

        public String getApi_action() {
            return api_action;
        }

        public void setApi_action(String api_action) {
            this.api_action = api_action;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    public static class Facebook {

        private String access_token;

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }
    }

    public static class Payments_channel {

        private String payments_channel_id;

        public String getPayments_channel_id() {
            return payments_channel_id;
        }

        public void setPayments_channel_id(String payments_channel_id) {
            this.payments_channel_id = payments_channel_id;
        }
    }

    /**
     * Every value, amounts and counts included, is a String. A caller formats numbers itself, so
     * an amount of 4.99 is set as "4.99" and sent as a JSON string, not a number.
     */
    public static class Game_product {

        private String out_trade_no;
        private String currency_amount;
        private String currency_code;
        private String product_id;
        private String product_name;
        private String product_count;
        private String cash_back;
        private String request_url;

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public String getCurrency_amount() {
            return currency_amount;
        }

        public void setCurrency_amount(String currency_amount) {
            this.currency_amount = currency_amount;
        }

        public String getCurrency_code() {
            return currency_code;
        }

        public void setCurrency_code(String currency_code) {
            this.currency_code = currency_code;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getProduct_count() {
            return product_count;
        }

        public void setProduct_count(String product_count) {
            this.product_count = product_count;
        }

        public String getCash_back() {
            return cash_back;
        }

        public void setCash_back(String cash_back) {
            this.cash_back = cash_back;
        }

        public String getRequest_url() {
            return request_url;
        }

        public void setRequest_url(String request_url) {
            this.request_url = request_url;
        }
    }

    /**
     * getRepairOrderInfo sets order_sn on a fresh Model through this block.
     */
    public static class Order {

        private String order_sn;

        public String getOrder_sn() {
            return order_sn;
        }

        public void setOrder_sn(String order_sn) {
            this.order_sn = order_sn;
        }
    }

    /**
     * Level and server id are strings too, so they are sent quoted.
     */
    public static class Role {

        private String role_id;
        private String role_name;
        private String role_level;
        private String role_server_id;

        public String getRole_id() {
            return role_id;
        }

        public void setRole_id(String role_id) {
            this.role_id = role_id;
        }

        public String getRole_name() {
            return role_name;
        }

        public void setRole_name(String role_name) {
            this.role_name = role_name;
        }

        public String getRole_level() {
            return role_level;
        }

        public void setRole_level(String role_level) {
            this.role_level = role_level;
        }

        public String getRole_server_id() {
            return role_server_id;
        }

        public void setRole_server_id(String role_server_id) {
            this.role_server_id = role_server_id;
        }
    }

    /**
     * Only reachable through setExtend, so a caller must build one and attach it before it is
     * sent.
     */
    public static class Extend {

        private String real_currency_code;
        private String midas;

        public String getReal_currency_code() {
            return real_currency_code;
        }

        public void setReal_currency_code(String real_currency_code) {
            this.real_currency_code = real_currency_code;
        }

        public String getMidas() {
            return midas;
        }

        public void setMidas(String midas) {
            this.midas = midas;
        }
    }

    /**
     * Always present, so a request sends "analysis_data":{} when none of its fields are set.
     */
    public static class Analysis_data {

        private String event;
        private String date_ver;
        private String af_id;

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public String getDate_ver() {
            return date_ver;
        }

        public void setDate_ver(String date_ver) {
            this.date_ver = date_ver;
        }

        public String getAf_id() {
            return af_id;
        }

        public void setAf_id(String af_id) {
            this.af_id = af_id;
        }
    }
}
