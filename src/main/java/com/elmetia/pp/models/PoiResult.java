package com.elmetia.pp.models;

public class PoiResult {

    /**
     * 处理成功
     */
    public static final int	OK	    = 100;
    /**
     * 处理错误
     */
    public static final int	ERROR	= 200;
    /**
     * 处理警告
     */
    public static final int	WARNING	= 300;
    /**
     * 结果码
     */
    public int			    code;	
    
    /**
     * marker 类型
     */
    public int			    markType;

    /**
     * 提示标题
     */
    public String		    title;
    /**
     * 提示信息
     */
    public String		    message;

    /**
     * Title and message become "".
     */
    public PoiResult(int code, int type) {
        this(code, type, "", "");
    }

    /**
     * msg goes to message; title becomes "".
     */
    public PoiResult(int code, int type, String msg) {
        this(code, type, "", msg);
    }

    /**
     * POI处理结果
     * 
     * @param code 结果码： {@link PoiResult#OK},{@link PoiResult#WARNING},{@link PoiResult#ERROR}
     * @param type Marker类型
     * @param title 提示标题
     * @param message 提示信息
     */
    public PoiResult(int code, int type, String title, String message) {
        this.code = code;
        this.markType = type;
        this.title = title;
        this.message = message;
    }

}
