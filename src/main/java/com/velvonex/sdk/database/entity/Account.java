/*
 * Plain entity for one ACCOUNT row, read and written by AccountDao. Each field maps to one column
 * in the same order, and boxed types let a column hold NULL.
 */
package com.velvonex.sdk.database.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * One locally stored account (greenDAO entity of table ACCOUNT). User types: 0 email, 1 tourist,
 * 2 facebook, 3 google, 4 naver, 5 twitter, 6 huawei, 7 kakao, 8 tel.
 */
public class Account implements Serializable {

    /**
     * Stays null until AccountDao inserts the row and writes back the row id that SQLite assigned.
     */
    private Long id;
    private String userName;
    private String nickName;
    private String openId;
    private String tempToken;
    private String password;
    private String email;
    private String tel;
    private String telCode;
    /**
     * A boxed Integer, so an unset type or gender is stored as NULL rather than 0.
     */
    private Integer userType;
    private Integer gender;
    /**
     * Stored in CREATE_TIME as milliseconds since the epoch.
     */
    private Date createTime;

    /**
     * AccountDao.readEntity builds each row with this no-argument constructor.
     */
    public Account() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getTempToken() {
        return tempToken;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTelCode() {
        return telCode;
    }

    public void setTelCode(String telCode) {
        this.telCode = telCode;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
