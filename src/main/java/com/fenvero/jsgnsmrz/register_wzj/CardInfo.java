/*
 * Mutable holder of string fields for a card reading result. Every field starts as "", so getters
 * return "" rather than null until a setter stores something else. Each field has a getter and a
 * setter, and toString prints them all.
 */
package com.fenvero.jsgnsmrz.register_wzj;

public class CardInfo {

    private String address = "";   //地址
    private String birthday = "";  //出生日期
    /**
     * DNCode, sfzzp, UKeyCode and BirthdayYYYMMMDD have no inline description; like the rest, they
     * are stored and returned unchanged.
     */
    private String DNCode = "";

    private String fazhenjiguan = "";  //发证机关
    private String FingerPrint = "";   //指纹数据
    private String IDCode = "";        //身份证号码
    private String Message = "";       //返回消息
    private String NATION = "";        // 民族
    private String NationName = "";    //民族名称
    private String otherInfo = "";     //其他信息
    private String registChannel = ""; // 登记渠道
    private String registNumber = "";  //登记号码
    private String registPlace = "";   //登记地
    private String sfzxp = "";         // 身份证头像照片
    private String sfzzp = "";
    private String Status = "";        //状态码
    private String Tiaozhanzhi = "";   //挑战值
    private String UKeyCode = "";
    private String xingbie = "";       //性别
    private String Xingbienm = "";     //性别名称
    private String XINGMING = "";      //姓名
    private String youxiaoqi = "";  //有效期限
    /**
     * Kept apart from birthday, and nothing here derives one from the other, so setting one leaves
     * the other as it was.
     */
    private String BirthdayYYYMMMDD = "";
    /**
     * Prints every field verbatim in declaration order; photo and fingerprint fields appear in
     * full, so the result can be very long.
     */
    @Override
    public String toString() {
        return "CardInfo{" +
                "address='" + address + '\'' +
                ", birthday='" + birthday + '\'' +
                ", DNCode='" + DNCode + '\'' +
                ", fazhenjiguan='" + fazhenjiguan + '\'' +
                ", FingerPrint='" + FingerPrint + '\'' +
                ", IDCode='" + IDCode + '\'' +
                ", Message='" + Message + '\'' +
                ", NATION='" + NATION + '\'' +
                ", NationName='" + NationName + '\'' +
                ", otherInfo='" + otherInfo + '\'' +
                ", registChannel='" + registChannel + '\'' +
                ", registNumber='" + registNumber + '\'' +
                ", registPlace='" + registPlace + '\'' +
                ", sfzxp='" + sfzxp + '\'' +
                ", sfzzp='" + sfzzp + '\'' +
                ", Status='" + Status + '\'' +
                ", Tiaozhanzhi='" + Tiaozhanzhi + '\'' +
                ", UKeyCode='" + UKeyCode + '\'' +
                ", xingbie='" + xingbie + '\'' +
                ", Xingbienm='" + Xingbienm + '\'' +
                ", XINGMING='" + XINGMING + '\'' +
                ", youxiaoqi='" + youxiaoqi + '\'' +
                ", BirthdayYYYMMMDD='" + BirthdayYYYMMMDD + '\'' +
                '}';
    }

    public String getBirthdayYYYMMMDD() {
        return BirthdayYYYMMMDD;
    }

    /**
     * Assigns without this. because the parameter differs from the field only in the case of its
     * first letter.
     */
    public void setBirthdayYYYMMMDD(String birthdayYYYMMMDD) {
        BirthdayYYYMMMDD = birthdayYYYMMMDD;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Setters do not check for null, so passing null replaces the "" default and the getter then
     * returns null.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getDNCode() {
        return DNCode;
    }

    public void setDNCode(String DNCode) {
        this.DNCode = DNCode;
    }

    public String getFazhenjiguan() {
        return fazhenjiguan;
    }

    public void setFazhenjiguan(String fazhenjiguan) {
        this.fazhenjiguan = fazhenjiguan;
    }

    public String getFingerPrint() {
        return FingerPrint;
    }

    /**
     * Same pattern as Message, NationName, Status, Tiaozhanzhi and Xingbienm: the lower-case
     * parameter is assigned straight to the capitalised field.
     */
    public void setFingerPrint(String fingerPrint) {
        FingerPrint = fingerPrint;
    }

    public String getIDCode() {
        return IDCode;
    }

    /**
     * Parameter and field share the exact name here, so this. is required; without it the
     * parameter would be assigned to itself and the field would stay unchanged.
     */
    public void setIDCode(String IDCode) {
        this.IDCode = IDCode;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    /**
     * Under the JavaBeans rule, a getter name whose first two letters are upper case keeps its
     * case, so this exposes the property NATION, while getNationName exposes nationName.
     */
    public String getNATION() {
        return NATION;
    }

    public void setNATION(String NATION) {
        this.NATION = NATION;
    }

    public String getNationName() {
        return NationName;
    }

    public void setNationName(String nationName) {
        NationName = nationName;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public String getRegistChannel() {
        return registChannel;
    }

    public void setRegistChannel(String registChannel) {
        this.registChannel = registChannel;
    }

    public String getRegistNumber() {
        return registNumber;
    }

    public void setRegistNumber(String registNumber) {
        this.registNumber = registNumber;
    }

    public String getRegistPlace() {
        return registPlace;
    }

    public void setRegistPlace(String registPlace) {
        this.registPlace = registPlace;
    }

    public String getSfzxp() {
        return sfzxp;
    }

    public void setSfzxp(String sfzxp) {
        this.sfzxp = sfzxp;
    }

    public String getSfzzp() {
        return sfzzp;
    }

    public void setSfzzp(String sfzzp) {
        this.sfzzp = sfzzp;
    }

    /**
     * Status is free text; nothing in this class checks its value.
     */
    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getTiaozhanzhi() {
        return Tiaozhanzhi;
    }

    public void setTiaozhanzhi(String tiaozhanzhi) {
        Tiaozhanzhi = tiaozhanzhi;
    }

    public String getUKeyCode() {
        return UKeyCode;
    }

    public void setUKeyCode(String UKeyCode) {
        this.UKeyCode = UKeyCode;
    }

    public String getXingbie() {
        return xingbie;
    }

    public void setXingbie(String xingbie) {
        this.xingbie = xingbie;
    }

    public String getXingbienm() {
        return Xingbienm;
    }

    public void setXingbienm(String xingbienm) {
        Xingbienm = xingbienm;
    }

    public String getXINGMING() {
        return XINGMING;
    }

    public void setXINGMING(String XINGMING) {
        this.XINGMING = XINGMING;
    }

    public String getYouxiaoqi() {
        return youxiaoqi;
    }

    public void setYouxiaoqi(String youxiaoqi) {
        this.youxiaoqi = youxiaoqi;
    }

    /**
     * Leaves every field at its "" default; callers fill fields through the setters.
     */
    public CardInfo() {
    }
}
