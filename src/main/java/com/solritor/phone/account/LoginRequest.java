/*
 * Login request body holding the email and password plus device description fields, all filled
 * from DeviceUtil when the request is constructed. The transaction id travels through BaseRequest.
 */
package com.solritor.phone.account;

import com.solritor.base.network.BaseRequest;
import com.solritor.base.util.DeviceUtil;
import com.solritor.phone.IHApplication;

public class LoginRequest extends BaseRequest {

    public String email;
    public String password;

    /***公共请求参数***/
    //类型
    public String type;
    //品牌
    public String brand;
    //型号
    public String model;
    //产品
    public String product;
    //硬件制造商
    public String manufacturer;
    //cpu
    public String cpu;
    //mac地址
    public String mac;
    //内存大小
    public int memory;
    //磁盘大小
    public int disk;
    //设备名称
    public String user;
    //版本release
    public String version_release;
    //客户端版本号
    public String version_code;
    //客户端版本名字
    public String version_name;
    //设备uuid
    public String uuid;
    //local ip address
    public String ip;
    //token
    public String token;

    /**
     * The device fields are read in the constructor, so IHApplication.getContext() must already
     * return a context at that point.
     */
    public LoginRequest(String transaction, String email, String password) {
        super(transaction);
        this.email = email;
        this.password = password;
        initFixedParams();
    }


    /**
     * 公共请求参数
     */
    private void initFixedParams() {
        type = DeviceUtil.getDeviceType(false);
        brand = DeviceUtil.getDeviceBrand();
        model = DeviceUtil.getDeviceModel();
        product = DeviceUtil.getDeviceProduct();
        manufacturer = DeviceUtil.getDeviceManufacturer();
        cpu = DeviceUtil.getDeviceCPU();
        mac = DeviceUtil.getDeviceMac();
        memory = DeviceUtil.getDeviceMemorySize();
        disk = DeviceUtil.getDeviceDiskSize();
        user = DeviceUtil.getDeviceUserName();
        version_release = DeviceUtil.getVersionRelease();
        version_code = DeviceUtil.getVersionCode(IHApplication.getContext());
        version_name = DeviceUtil.getVersionName(IHApplication.getContext());
        // The server answers with a client value, which LoginActivity stores as the Device uuid.
        uuid = DeviceUtil.getDeviceToken(IHApplication.getContext());
        ip = DeviceUtil.getDeviceIp();
    }


}
