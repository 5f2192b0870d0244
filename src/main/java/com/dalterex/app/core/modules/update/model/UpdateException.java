/*
 * A checked exception for update failures that carries an integer errCode together with the usual
 * message and cause, with one constructor for each combination of the two.
 */
package com.dalterex.app.core.modules.update.model;

/**
 * 升级异常
 */

public class UpdateException extends Exception {

    public static final int UPDATE_ERR_UNKNOWN = -1;       //  未知错误
    public static final int UPDATE_ERR_FILE_NOEXIST = 1;    //  升级文件不存在
    public static final int UPDATE_ERR_ANOTHER_UPDATING = 2;       //  另一个升级中
    public static final int UPDATE_ERR_UPLOAD_URL_EMPTY = 3;       //  上传url为空

    public static final int UPDATE_ERR_SEND_CMD = 4;       //  发送命令失败

    public static final int UPDATE_ERR_NEED_TFCARD = 5;       //  没有TF卡

    /**
     * Holds one of the UPDATE_ERR_ constants, where -1 is the catch-all and the others are small
     * positive codes.
     */
    public int errCode;

    public UpdateException(int errCode){
        super();
        this.errCode = errCode;
    }

    public UpdateException(int errCode, Throwable throwable){
        super(throwable);
        this.errCode = errCode;
    }

    public UpdateException(int errCode, String detailMessage){
        super(detailMessage);
        this.errCode = errCode;
    }

    public UpdateException(int errCode, String detailMessage, Throwable throwable){
        super(detailMessage, throwable);
        this.errCode = errCode;
    }
}
