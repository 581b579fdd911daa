/*
 * Carries an event code plus a typed payload through the event bus. Each constructor fills only
 * the fields for its argument types and leaves the rest at null, false or 0, so a receiver must
 * read the getter that matches how the sender built the event. Overloads are picked by the static
 * types of the arguments, and that choice decides which field a value lands in.
 */
package com.belromex.app.utils;

/**
 * EventBus 上传递的事件: type 是事件码, 其余是随事件带的参数
 * <p>
 * 各构造方法按参数的类型放进对应的字段 (字符串同时也是对象参数), 接收方按事件码读取:
 * getParam() 取对象参数, getStrParam() 取字符串, getBooleanParam()/getBooleanParam02() 取结果标志或
 * "还有更多", getIntParam()/getIntValue() 取数量, getmLongParam() 取 id. 没有带的参数保持默认值
 * (null, false, 0).
 */
public class BusEvent {
    private int mType;
    private Object mParam;
    private String mStrParam;
    private boolean mBooleanParam;
    private boolean mBooleanParam02;
    private int mIntParam;
    private int mIntValue;
    private long mLongParam;

    /**
     * 带一个对象参数, 例如 (17, merChantBean) 或只有事件码的 (42, null)
     */
    public BusEvent(int type, Object param) {
        // A bare null literal picks the String overload instead, since String is more specific;
        // both paths leave mParam null.
        mType = type;
        mParam = param;
    }

    /**
     * 带一个字符串, 例如上传后的图片地址 (54, url)
     */
    public BusEvent(int type, String strParam) {
        mType = type;
        mStrParam = strParam;
        // Mirrored into mParam so receivers calling getParam() also see the string.
        mParam = strParam;
    }

    /**
     * 带一个标志, 例如是否成功或是否还有更多 (30, more)
     */
    public BusEvent(int type, boolean booleanParam) {
        mType = type;
        mBooleanParam = booleanParam;
    }

    /**
     * 带一个数量, 例如 (82, 2)
     */
    public BusEvent(int type, int intParam) {
        // An int argument selects this overload over the long one, so an id held in an int ends up
        // in getIntParam(); cast it to long to reach getmLongParam().
        mType = type;
        mIntParam = intParam;
    }

    /**
     * 带一个 id, 例如单品 id、包裹 id (84, parcelId)
     */
    public BusEvent(int type, long longParam) {
        mType = type;
        mLongParam = longParam;
    }

    /**
     * 带一个 id 和一个对象, 例如专辑 id 和单品 (66, albumId, item)
     */
    public BusEvent(int type, long longParam, Object param) {
        mType = type;
        mLongParam = longParam;
        mParam = param;
    }

    /**
     * 带一个对象和一个数量, 例如购物车数量 (36, null, count)
     */
    public BusEvent(int type, Object param, int intParam) {
        mType = type;
        mParam = param;
        mIntParam = intParam;
    }

    /**
     * 带结果标志和结果对象, 例如 (58, true, customerAddress)
     */
    public BusEvent(int type, boolean booleanParam, Object param) {
        mType = type;
        mBooleanParam = booleanParam;
        mParam = param;
    }

    /**
     * 带结果标志和字符串, 例如发起请求的页面类名 (106, true, className)
     */
    public BusEvent(int type, boolean booleanParam, String strParam) {
        // A String third argument resolves here rather than to the Object overload; either way
        // getParam() returns it.
        mType = type;
        mBooleanParam = booleanParam;
        mStrParam = strParam;
        mParam = strParam;
    }

    /**
     * 带结果标志、是否还有更多和总数, 例如 (107, true, more, count)
     */
    public BusEvent(int type, boolean booleanParam, boolean booleanParam02, int intValue) {
        mType = type;
        mBooleanParam = booleanParam;
        mBooleanParam02 = booleanParam02;
        mIntValue = intValue;
    }

    /**
     * 带结果标志、是否还有更多和一段文字 (如错误说明), 例如 (107, false, false, errId + errDesc)
     */
    public BusEvent(int type, boolean booleanParam, boolean booleanParam02, String strParam) {
        mType = type;
        mBooleanParam = booleanParam;
        mBooleanParam02 = booleanParam02;
        // Unlike the other String overloads this one does not copy the text into mParam, so
        // getParam() returns null for these events.
        mStrParam = strParam;
    }

    /**
     * 带结果标志、结果对象、请求页面的类名和第二个标志, 例如 (104, true, region, className, hasSubRegion)
     */
    public BusEvent(int type, boolean booleanParam, Object param, String strParam, boolean booleanParam02) {
        mType = type;
        mBooleanParam = booleanParam;
        mParam = param;
        // Here mParam and mStrParam hold different values, the result object and the class name,
        // so read each with its own getter.
        mStrParam = strParam;
        mBooleanParam02 = booleanParam02;
    }

    public int getType() {
        return mType;
    }

    public Object getParam() {
        return mParam;
    }

    public String getStrParam() {
        return mStrParam;
    }

    public boolean getBooleanParam() {
        return mBooleanParam;
    }

    public boolean getBooleanParam02() {
        return mBooleanParam02;
    }

    public int getIntParam() {
        return mIntParam;
    }

    public int getIntValue() {
        return mIntValue;
    }

    public long getmLongParam() {
        return mLongParam;
    }
}
