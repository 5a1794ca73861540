/*
 * Turns HTTP response bodies from the server into bean objects that the rest of the app reads.
 * There are two dispatchers, both switching on a numeric API id: parseJsonObject takes bodies
 * already parsed into org.json objects, and parseStringObject takes raw text. Each id goes to one
 * converter for its response shape, and ids with no case yield null. The converters read a status
 * code "ret", an optional "msg" and a "result" payload, then either copy named fields by hand or
 * pass the payload text to the shared Gson instance. Most failures end as a null result, caught
 * either inside a converter or in the dispatcher, so callers must check for null.
 */
package com.prilavia.jinxin.util.netUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.prilavia.jinxin.bean.AddBillBean;
import com.prilavia.jinxin.bean.AddDelAttenBean;
import com.prilavia.jinxin.bean.AddDelPraiseBean;
import com.prilavia.jinxin.bean.ApplicationBean;
import com.prilavia.jinxin.bean.AttStudioBean;
import com.prilavia.jinxin.bean.BillBean;
import com.prilavia.jinxin.bean.BinnerBean;
import com.prilavia.jinxin.bean.CheckAttBean;
import com.prilavia.jinxin.bean.CheckStockCodeMobileBean;
import com.prilavia.jinxin.bean.CommentStockBean;
import com.prilavia.jinxin.bean.ContactsBean;
import com.prilavia.jinxin.bean.DiscoveryBean;
import com.prilavia.jinxin.bean.FindPwdBean;
import com.prilavia.jinxin.bean.GenericBean;
import com.prilavia.jinxin.bean.InvestBean;
import com.prilavia.jinxin.bean.InvestmentAdviserBean;
import com.prilavia.jinxin.bean.LectureBean;
import com.prilavia.jinxin.bean.LectureHttpBean;
import com.prilavia.jinxin.bean.MainStudioBean;
import com.prilavia.jinxin.bean.MarketIndexBean;
import com.prilavia.jinxin.bean.ModifyUserVIPBean;
import com.prilavia.jinxin.bean.OpenAccountApplicationBean;
import com.prilavia.jinxin.bean.OpenAccountBean;
import com.prilavia.jinxin.bean.OutStockBean;
import com.prilavia.jinxin.bean.RecommendNewerBean;
import com.prilavia.jinxin.bean.SaveThreadInfoBean;
import com.prilavia.jinxin.bean.SendViewPointBean;
import com.prilavia.jinxin.bean.SignUpBean;
import com.prilavia.jinxin.bean.SmsCodeBean;
import com.prilavia.jinxin.bean.StockBean;
import com.prilavia.jinxin.bean.StockInfoBean;
import com.prilavia.jinxin.bean.StudioBean;
import com.prilavia.jinxin.bean.TopNotifyBean;
import com.prilavia.jinxin.bean.UnreadCountBean;
import com.prilavia.jinxin.bean.UpdateBean;
import com.prilavia.jinxin.bean.UpdateStockBean;
import com.prilavia.jinxin.bean.UpdateUserBean;
import com.prilavia.jinxin.bean.UploadBean;
import com.prilavia.jinxin.bean.UserBean;
import com.prilavia.jinxin.bean.UserPermission;
import com.prilavia.jinxin.bean.VipApplyBean;
import com.prilavia.jinxin.bean.W;
import com.prilavia.jinxin.logger.Log;
import com.prilavia.jinxin.util.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-response state: every converter works only on its argument and the static Gson
 * instance, so one instance can handle any number of responses.
 */
public class HttpParseJsonUtil {
    private static HttpParseJsonUtil httpApiClientUtil=null;
    /**
     * One Gson instance is shared by all converters; Gson is thread-safe once built, so concurrent
     * parses can use it together.
     */
    private static Gson gson = new Gson();

    public static HttpParseJsonUtil getInstance() {
        if(httpApiClientUtil == null) {
            return new HttpParseJsonUtil();
        } else {
            return httpApiClientUtil;
        }
    }

    /**
     * A body without a readable "ret" key returns null before any converter runs. Several ids
     * share one converter: 1 and 28 build a studio list, 14 and 15 a praise result, 12 and 13 an
     * attention result, and 11, 41 and 52 a banner list. A converter exception is printed and
     * leaves the result null, and so does any id not listed.
     */
    public Object parseJsonObject( int apiId, JSONObject object ) {
        Object result = null;
        if( object == null ) {
            return result;
        }
        Object ret = null;
        try {
             // org.json's get throws JSONException for a missing key instead of returning null,
             // which is why the catch, not the null check below, is what rejects a body with no
             // status.
             ret = object.get("ret");
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        if( ret == null ) {
            return result;
        } else {
            switch ( apiId ) {
                case 17:
                    try {
                        result = toUpdateObject( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        result = toDiscoveryBean( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        result = toStudioObject( object );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 28:
                    try {
                        result = toStudioObject( object );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 16:
                    try {
                        result = toUnreadCountBean( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 19:
                    try {
                        result = toRoomDetail( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 14:
                    try {
                        result = toAddDelPraiseBean( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 15:
                    try {
                        result = toAddDelPraiseBean( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 12:
                    try {
                        result = toAddDelAttenBean( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 13:
                    try {
                        result = toAddDelAttenBean( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 11:
                    try {
                        result = toBinnerBean( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Id 32 reaches toOutStockBean2 here, which reads "result" as a single object. The
                // string dispatcher sends the same id to toOutStockBean, which expects an array
                // and keeps only its first element.
                case 32:
                    try {
                        result = toOutStockBean2( object );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 41:
                    try {
                        result = toBinnerBean( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 52:
                    try {
                        result = toBinnerBean( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Any failure while building the contacts bean is dropped without printing,
                // leaving the result null.
                case 38:
                    try {
                        result = toContactsBean( object );
                    } catch (Exception e) {
                    }
                    break;
                case 5:
                    try {
                        result = toMainStudioBean( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        result = toLoginUserBean( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 27:
                    try {
                        result = toCheckAttObject( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    try {
                        result = toAttStudioBean( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // This passes a JSONObject, so Java's overload resolution picks the org.json
                // version of toSmsCodeObject; id 45 in parseStringObject reaches the Gson-based
                // String overload instead.
                case 10:
                    try {
                        result = toSmsCodeObject( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 22:
                    try {
                        result = toBillObject( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 18:
                    try {
                        result = toUserPermission( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // toStockBean returns null when ret is not 0, so a non-zero status gives a null
                // result here even though no exception occurred.
                case 21:
                    try {
                        result = toStockBean( object );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Unlike parseJsonObject, this does not check for "ret" first; each converter decides whether
     * the status is required. Ids 7, 30 and 47 keep only the status through toGenericBean, and 35
     * and 36 both use examineVip. Exceptions caught here leave the result null, some printed and
     * some dropped without output.
     */
    public Object parseStringObject(int apiId, String response) {

        Object result = null;
        switch ( apiId ) {
            case 7:
                try {
                    result = toGenericBean( response );
                } catch (Exception e) {
                }
                break;
            case 30:
                try {
                    result = toGenericBean( response );
                } catch (Exception e) {
                }
                break;
            case 9:
                try {
                    result = toSignUpObject( response );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 20:
                try {
                    result = toOpenAccountObject( response );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 44:
                try {
                    result = toFindPwdBean( response );
                } catch (Exception e) {
                }
                break;


            case 24:
                try {
                    result = toUserObject( response );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 23:
                try {
                    result = toOpenAccountApplicationObject2( response );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 26:
                try {
                    result = toUpdateUserObject( response );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 25:
                try {
                    result = toStockInfoBean( response );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 50:
                try {
                    result = toSaveThreadInfoBean( response );
                } catch (Exception e) {
                }
                break;
            // Ids 31 to 37 call converters without a try block because each of those methods
            // catches its own exceptions and returns null.
            case 31:
                result  = toAddBillBean( response );
                break;

            case 32:
                result  = toOutStockBean( response );
                break;
            case 33:
                result  = toCommentStockBean( response );
                break;
            case 34:
                result  = toUpdateStockBean( response );
                break;

            case 35:
                result  = examineVip( response );
                break;
            case 36:
                result  = examineVip( response );
                break;

            case 37:
                result  = getVipApplyDetail( response );
                break;
            case 39:
                try {
                    result  = toInvestmentAdviserBean( response );
                } catch (Exception e) {
                }
                break;
            case 40:
                try {
                    result  = toRecommendNewerBean( response );
                } catch (Exception e) {
                }
                break;
            case 42:
                try {
                    result  = toSendViewPointBean( response );
                } catch (Exception e) {
                }
                break;
            case 43:
                try {
                    result  = toLectureHttpBean( response );
                } catch (Exception e) {
                }
                break;
            // This passes a String, so the Gson-tree overload of toSmsCodeObject runs, which
            // tolerates a missing "ret", unlike the org.json overload used for id 10.
            case 45:
                try {
                    result  = toSmsCodeObject( response );
                } catch (Exception e) {
                }
                break;
            // toSignUpBean accepts a body with no "ret". toSignUpObject, used by id 9, throws on
            // the same body, and its catch above then leaves the result null.
            case 46:
                try {
                    result  = toSignUpBean( response );
                } catch (Exception e) {
                }
                break;
            case 47:
                try {
                    result  = toGenericBean( response );
                } catch (Exception e) {
                }
                break;
            case 48:
                try {
                    result  = toCheckStockCodeMobileBean( response );
                } catch (Exception e) {
                }
                break;

            case 49:
                try {
                    result  = toModifyUserVIPBean( response );
                } catch (Exception e) {
                }
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Copies "ret", "msg" and "result" straight from the top-level object. Each key is optional,
     * and a missing one leaves that field as the bean set it. A value of the wrong type, such as a
     * non-numeric "result", makes getAsInt throw, and parseStringObject turns that into a null
     * result for id 49. Both the incoming text and the finished bean are logged.
     */
    public ModifyUserVIPBean toModifyUserVIPBean(String response ) {
        Log.log( HttpParseJsonUtil.class.getName(), "toModifyUserVIPBean json : " + response );
        JsonObject jo1 = getAsJsonObject( response );
        ModifyUserVIPBean bean = new ModifyUserVIPBean();
        if( jo1.has( "ret" ) ) {
            bean.setRet( jo1.get( "ret" ).getAsInt() );
        }

        if( jo1.has( "msg" ) ) {
            bean.setMsg( jo1.get( "msg" ).getAsString() );
        }

        if( jo1.has( "result" ) ) {
            bean.setResult( jo1.get( "result" ).getAsInt() );
        }

        Log.log( HttpParseJsonUtil.class.getName(), "toModifyUserVIPBean bean : " + bean.toString() );

        return bean;
    }

    /**
     * Expects "result" to be an object and takes only its "userid", as a long. If "result" is a
     * string or an array, getAsJsonObject throws and the caller gets null.
     */
    private SaveThreadInfoBean toSaveThreadInfoBean(String response) {
        Log.log(HttpParseJsonUtil.class.getName(), "toSaveThreadInfoBean json : " + response);
        JsonObject jo1 = getAsJsonObject(response);
        SaveThreadInfoBean bean = new SaveThreadInfoBean();
        if (jo1.has("ret")) {
            bean.setRet(jo1.get("ret").getAsInt());
        }

        if (jo1.has("result")) {
            JsonObject jo = jo1.get("result").getAsJsonObject();
            if (jo.has("userid")) {
                bean.setUserId(jo.get("userid").getAsLong());
            }
        }

        return bean;
    }

    /**
     * Only the first element of the "result" array is read: name and price as strings, updatetime
     * as a long. An empty array makes ja.get(0) throw, so the caller sees null rather than a bean
     * with only the status.
     */
    private CheckStockCodeMobileBean toCheckStockCodeMobileBean(String response) {
        Log.log(HttpParseJsonUtil.class.getName(), "toCheckStockCodeMobileBean json : " + response);
        JsonObject jo1 = getAsJsonObject(response);
        CheckStockCodeMobileBean bean = new CheckStockCodeMobileBean();
        if (jo1.has("ret")) {
            bean.setRet(jo1.get("ret").getAsInt());
        }

        if (jo1.has("msg")) {
            bean.setMsg(jo1.get("msg").getAsString());
        }

        if (jo1.has("result")) {
            JsonArray ja = jo1.get("result").getAsJsonArray();
            Log.log(HttpParseJsonUtil.class.getName(), "resultArray : " + ja.toString());

            JsonObject jo = ja.get(0).getAsJsonObject();
            Log.log(HttpParseJsonUtil.class.getName(), "result : " + jo.toString());
            if (jo.has("name")) {
                bean.setName(jo.get("name").getAsString());
            }
            if (jo.has("price")) {
                bean.setPrice(jo.get("price").getAsString());
            }
            if (jo.has("updatetime")) {
                bean.setUpdatetime(jo.get("updatetime").getAsLong());
            }
        }
        Log.log(HttpParseJsonUtil.class.getName(), "toCheckStockCodeMobileBean bean : " + bean.toString());

        return bean;
    }

    /**
     * Every key is optional here, and "result" is taken as a plain string and stored as the code.
     */
    private SignUpBean toSignUpBean(String json) {
        JsonObject jo1 = getAsJsonObject(json);
        SignUpBean signUpBean = new SignUpBean();
        if (jo1.has("ret")) {
            signUpBean.setRet(jo1.get("ret").getAsInt());
        }

        if (jo1.has("msg")) {
            signUpBean.setMsg(jo1.get("msg").getAsString());
        }

        if (jo1.has("result")) {
            signUpBean.setCode(jo1.get("result").getAsString());
        }

        return signUpBean;
    }

    /**
     * Reads the same keys as the org.json overload further down, but "ret" may be missing, and
     * "result" must be an object whose "id" and "smsCode" are both read as strings.
     */
    private SmsCodeBean toSmsCodeObject(String response) {
        Log.log(HttpParseJsonUtil.class.getName(), "toSmsCodeObject json : " + response);
        JsonObject jo1 = getAsJsonObject(response);
        SmsCodeBean smsCodeBean = new SmsCodeBean();
        if (jo1.has("ret")) {
            smsCodeBean.setRet(jo1.get("ret").getAsInt());
        }

        if (jo1.has("msg")) {
            smsCodeBean.setMsg(jo1.get("msg").getAsString());
        }

        if (jo1.has("result")) {
            JsonObject jo = jo1.get("result").getAsJsonObject();
            if (jo.has("id")) {
                smsCodeBean.setId(jo.get("id").getAsString());
            }
            if (jo.has("smsCode")) {
                smsCodeBean.setSmsCode(jo.get("smsCode").getAsString());
            }
        }

        return smsCodeBean;
    }

    /**
     * The "id" inside "result" is read as an int and "pwd1" as a string. "msg" is read only after
     * "result", so a malformed result throws before the message is looked at.
     */
    public FindPwdBean toFindPwdBean( String response ) {
        JsonObject jo1 = getAsJsonObject( response );
        FindPwdBean bean = new FindPwdBean();
        if( jo1.has( "ret" ) ) {
            bean.setRet( jo1.get( "ret" ).getAsInt() );
        }

        if( jo1.has( "result" ) ) {
            JsonObject jo = jo1.get( "result" ).getAsJsonObject();
            if( jo.has( "id" ) ) {
                bean.setId( jo.get( "id" ).getAsInt() );
            }
            if( jo.has( "pwd1")) {
                bean.setPwd1(jo.get("pwd1").getAsString());
            }
        }

        if( jo1.has( "msg" ) ) {
            bean.setMsg( jo1.get( "msg" ).getAsString() );
        }

        Log.log( HttpParseJsonUtil.class.getName(), "toFindPwdBean bean : " + bean.toString() );
        return bean;
    }

    /**
     * The outer bean carries only the status and the list. The "result" array is written back to
     * text and read by Gson as a list of the same bean type, so each element becomes its own
     * LectureHttpBean. A "result" that is not an array throws, and the caller returns null.
     */
    public LectureHttpBean toLectureHttpBean(String json) {
        JsonObject jo1 = getAsJsonObject(json);
        LectureHttpBean bean = new LectureHttpBean();
        if (jo1.has("ret")) {
            bean.setRet(jo1.get("ret").getAsInt());
        }

        if (jo1.has("result")) {
            String jr = jo1.get("result").getAsJsonArray().toString();
            ArrayList<LectureHttpBean> beanLists = gson.fromJson(jr, new TypeToken<ArrayList<LectureHttpBean>>() {
            }.getType());
            bean.setLists(beanLists);
        }
        return bean;
    }

    /**
     * "result" is an object in which "u_info" holds the entry array, turned into a list of the
     * same bean type, and "u_num" holds a count read as an int. The two are read independently, so
     * the count is never compared with the list size.
     */
    public RecommendNewerBean toRecommendNewerBean(String json) {
        JsonObject jo1 = getAsJsonObject(json);
        RecommendNewerBean bean = new RecommendNewerBean();
        if (jo1.has("ret")) {
            bean.setRet(jo1.get("ret").getAsInt());
        }

        if (jo1.has("result")) {
            JsonObject jo = jo1.get("result").getAsJsonObject();
            if (jo.has("u_info")) {
                String jr = jo.get("u_info").getAsJsonArray().toString();
                ArrayList<RecommendNewerBean> beanLists = gson.fromJson(jr, new TypeToken<ArrayList<RecommendNewerBean>>() {
                }.getType());
                bean.setLists(beanLists);
            }
            if (jo.has("u_num")) {
                bean.setU_num(jo.get("u_num").getAsInt());
            }

        }
        return bean;
    }

    /**
     * Uses the same layout as toRecommendNewerBean, with "m_info" for the entry array and "m_num"
     * for the count.
     */
    public InvestmentAdviserBean toInvestmentAdviserBean(String json) {
        JsonObject jo1 = getAsJsonObject(json);
        InvestmentAdviserBean bean = new InvestmentAdviserBean();
        if (jo1.has("ret")) {
            bean.setRet(jo1.get("ret").getAsInt());
        }

        if (jo1.has("result")) {
            JsonObject jo = jo1.get("result").getAsJsonObject();
            if (jo.has("m_info")) {
                String jr = jo.get("m_info").getAsJsonArray().toString();
                ArrayList<InvestmentAdviserBean> beanLists = gson.fromJson(jr, new TypeToken<ArrayList<InvestmentAdviserBean>>() {
                }.getType());
                bean.setLists(beanLists);
            }
            if (jo.has("m_num")) {
                bean.setM_num(jo.get("m_num").getAsInt());
            }

        }
        return bean;
    }

    /**
     * Here "result" is a string that itself holds JSON, so it is read with getAsString and parsed
     * a second time before "num" is taken as a string. Any failure, including a "result" that is
     * an object rather than a string, is caught and returns null.
     */
    public InvestBean getInvestBean(String response) {
        InvestBean bean = null;
        try {
            JsonObject jo1 = getAsJsonObject(response);
            bean = new InvestBean();
            if (jo1.has("ret")) {
                bean.setRet(jo1.get("ret").getAsInt());
            }

            if (jo1.has("result")) {
                String result = jo1.get("result").getAsString();
                JsonObject jo = getAsJsonObject(result);
                if (jo.has("num")) {
                    bean.setNum(jo.get("num").getAsString());
                }
            }
        } catch (Exception e) {
            bean = null;
        }
        return bean;
    }

    /**
     * Reads the paging fields from the top level, not from "result", and keeps them as strings;
     * "ret" is not read at all. "list" goes to Gson as a list of VipApplyBean. Any exception
     * discards the partly filled bean and returns null.
     */
    public VipApplyBean getVipApplyDetail(String response) {
        VipApplyBean bean = null;
        try {
            JsonObject jo1 = getAsJsonObject(response);
            bean = new VipApplyBean();

            if (jo1.has("pageSize")) {
                bean.setPageSize(jo1.get("pageSize").getAsString());
            }
            if (jo1.has("pageNumber")) {
                bean.setPageNumber(jo1.get("pageNumber").getAsString());
            }

            if (jo1.has("totalRow")) {
                bean.setTotalRow(jo1.get("totalRow").getAsString());
            }
            if (jo1.has("totalPage")) {
                bean.setTotalPage(jo1.get("totalPage").getAsString());
            }


            if (jo1.has("list")) {
                String result = jo1.get("list").toString();
                ArrayList<VipApplyBean> beanLists = gson.fromJson(result, new TypeToken<ArrayList<VipApplyBean>>() {
                }.getType());
                bean.setLists(beanLists);
            }

        } catch (Exception e) {
            bean = null;
        }
        return bean;
    }

    /**
     * "ret" is required: a missing key makes get return null, the next call throws, and the method
     * returns null. "id" and "msg" both write the msg field, and "msg" is written second, so when
     * both are present the bean keeps the "msg" text.
     */
    public SendViewPointBean toSendViewPointBean(String json) {
        SendViewPointBean bean = null;
        try {
            JsonObject object = getAsJsonObject(json);
            int ret = object.get("ret").getAsInt();
            bean = new SendViewPointBean();
            bean.setRet(ret);
            if (object.has("id")) {
                String id = object.get("id").getAsString();
                bean.setMsg(id);
            }
            if (object.has("msg")) {
                String msg = object.get("msg").getAsString();
                bean.setMsg(msg);
            }
        } catch (Exception e) {
            bean = null;
        }

        return bean;
    }


    /**
     * Writes in the same order as toSendViewPointBean: "result" goes into msg after "msg", so when
     * both exist msg ends up holding the result text. Each step is logged, and a failure logs once
     * and returns null.
     */
    public GenericBean examineVip( String json ) {
        Log.log( HttpParseJsonUtil.class.getName(), "examineVip json : " + json );
        GenericBean bean = null;
        try {
            JsonObject object = getAsJsonObject( json );
            bean = new GenericBean();
            if( object.has( "ret" ) ) {
                bean.setRet(object.get("ret").getAsInt());
                Log.log(HttpParseJsonUtil.class.getName(), "examineVip ret");
            }
            if( object.has( "msg" ) ) {
                bean.setMsg( object.get( "msg" ).getAsString() );
                Log.log( HttpParseJsonUtil.class.getName(), "examineVip msg" );
            }
            if( object.has( "result" ) ) {
                bean.setMsg( object.get( "result" ).getAsString() );
                Log.log(HttpParseJsonUtil.class.getName(), "examineVip result");
            }

        } catch (Exception e) {
            Log.log(HttpParseJsonUtil.class.getName(), "examineVip Exception");
            bean = null;
        }
        return bean;
    }

    /**
     * Takes an org.json object. "ret" must be present, or the exception is dropped and null
     * returned. Without "result" the bean is never created, so the method also returns null rather
     * than a bean holding only the status.
     */
    public OutStockBean toOutStockBean2(JSONObject object) {
        OutStockBean bean = null;
        try {
            int ret = object.getInt("ret");
            if (object.has("result")) {
                bean = gson.fromJson(object.getString("result"), OutStockBean.class);
            }
            if (bean != null) {
                bean.setRet(ret);
            }
        } catch (Exception e) {
        }
        return bean;
    }

    /**
     * Only the first element of the "result" array becomes the bean, and any further elements are
     * ignored. A missing "ret", an empty array or a non-array "result" all end in the empty catch
     * and a null return.
     */
    public AddBillBean toAddBillBean( String json ) {
        AddBillBean bean = null;
        try {
            JsonObject object = getAsJsonObject( json );
            int ret = object.get( "ret" ).getAsInt();
            if( object.has( "result" ) ) {
                JsonArray array = object.get( "result" ).getAsJsonArray();
                bean = gson.fromJson( array.get( 0 ).getAsJsonObject().toString(), AddBillBean.class );
            }
            if( bean != null ) {
                bean.setRet( ret );
            }
        } catch (Exception e) {
        }
        return bean;
    }

    /**
     * Follows the same first-element rule as toAddBillBean, building an OutStockBean instead.
     */
    public OutStockBean toOutStockBean( String json ) {
        OutStockBean bean = null;
        try {
            JsonObject object = getAsJsonObject( json );
            int ret = object.get( "ret" ).getAsInt();
            if( object.has( "result" ) ) {
                JsonArray array = object.get( "result" ).getAsJsonArray();
                bean = gson.fromJson( array.get( 0 ).getAsJsonObject().toString(), OutStockBean.class );
            }
            if( bean != null ) {
                bean.setRet( ret );
            }
        } catch (Exception e) {
        }
        return bean;
    }

    /**
     * Hands the whole top-level object to Gson, so every key, status included, is matched against
     * the bean's fields by name instead of being copied by hand.
     */
    public CommentStockBean toCommentStockBean( String json ) {
        CommentStockBean bean = null;
        try {
            JsonObject object = getAsJsonObject( json );
            bean = gson.fromJson( object.toString(), CommentStockBean.class );
        } catch (Exception e) {
        }
        return bean;
    }

    /**
     * The bean is created as soon as "ret" is read, so a response with a status but no "result"
     * still returns a bean with no list. A failure after creation resets the variable to null, so
     * a half-filled bean is never returned.
     */
    public UpdateStockBean toUpdateStockBean( String json ) {
        UpdateStockBean updateStockBean = null;
        try {
            JsonObject object = getAsJsonObject(json);
            int ret = object.get( "ret" ).getAsInt();
            updateStockBean = new UpdateStockBean();
            updateStockBean.setRet( ret );

            if( object.has( "result" ) ) {
                JsonArray jArray = object.get( "result" ).getAsJsonArray();
                String jr = jArray.toString();
                ArrayList<UpdateStockBean> beanLists = gson.fromJson( jr, new TypeToken<ArrayList<UpdateStockBean>>() {
                }.getType() );
                updateStockBean.setLists( beanLists );
            }
        } catch (Exception e) {
            updateStockBean = null;
        }
        return updateStockBean;
    }


    /**
     * Both "ret" and "result" are required. The result text is read by Gson as a list of studios
     * and stored on a new wrapper bean, which ids 1 and 28 both receive.
     */
    public StudioBean toStudioObject( JSONObject obj ) throws Exception {

        int ret = obj.getInt( "ret" );
        String jr = obj.getString( "result" );
        ArrayList<StudioBean> beanLists = gson.fromJson( jr, new TypeToken<ArrayList<StudioBean>>() {
        }.getType() );
        StudioBean studioBean = new StudioBean();
        studioBean.setRet( ret );
        studioBean.setStudioList( beanLists );

        return studioBean;
    }

    /**
     * "result" must be an array whose first element is an object. Inside that object, "index"
     * becomes one MarketIndexBean and "rooms" becomes a list of StudioBean. The status is set
     * last, after both optional parts.
     */
    public MainStudioBean toMainStudioBean( JSONObject obj ) throws JSONException {

        int ret = obj.getInt( "ret" );

        JSONObject jo = obj.getJSONArray( "result" ).getJSONObject( 0 );
        MainStudioBean mainStudioBean = new MainStudioBean();
        if( jo.has( "index" ) ) {
            MarketIndexBean mBean = gson.fromJson( jo.getString( "index" ), MarketIndexBean.class );
            mainStudioBean.setMarketIndexBean( mBean );
        }
        if( jo.has( "rooms" ) ) {
            ArrayList<StudioBean> studioBean = gson.fromJson( jo.getString( "rooms" ), new TypeToken<ArrayList<StudioBean>>() {
            }.getType() );
            mainStudioBean.setStudioBean( studioBean );
        }
        mainStudioBean.setRet( ret );

        return mainStudioBean;
    }


    /**
     * Does not read "ret", since parseJsonObject has already required it. Any failure, including a
     * Gson syntax error, is rethrown as JSONException carrying the original message, which is the
     * type the dispatcher catches for id 4.
     */
    public DiscoveryBean toDiscoveryBean( JSONObject object ) throws JSONException {
        try {
            DiscoveryBean discoveryBean = new DiscoveryBean();
            if( object.has( "result" ) ) {
                String data = object.getString( "result" );
                ArrayList<DiscoveryBean> beanLists = gson.fromJson( data, new TypeToken<ArrayList<DiscoveryBean>>() {
                }.getType() );
                discoveryBean.setList( beanLists );
            }

            return discoveryBean;
        } catch (Exception e) {
            throw new JSONException( e.getMessage() );
        }
    }

    /**
     * Reads a small message object with the keys "c", "u" and "p". "p" is a comma-separated list:
     * "x,y" becomes [x, y], and "x,,y" keeps the empty middle entry. An empty string is skipped,
     * and "," splits into zero parts because split drops trailing empty strings, so p is then left
     * unset.
     */
    public W toWBean( String json ) throws JSONException {
        JSONObject jo = getAsJSONObject( json );
        W w = new W();
        if( jo.has( "c" ) ) {
            w.setC( jo.getString( "c" ) );
        }
        if( jo.has( "u" ) ) {
            w.setU( jo.getString( "u" ) );
        }
        if( jo.has( "p" ) ) {
            String p = jo.getString( "p" );
            if( !"".equals( p ) ) {
                String[] ps = p.split( "," );
                if( ps.length > 0 ) {
                    ArrayList<String> urls = new ArrayList<String>();
                    for (int i = 0; i < ps.length; i++) {
                        urls.add( ps[ i ] );
                    }
                    w.setP( urls );
                }
            }

        }
        return w;
    }

    /**
     * Uses the same keys as toWBean but builds the nested LectureBean.W and keeps "p" as one
     * string. A failure reading "c" is logged with the whole object and parsing continues;
     * failures reading "u" or "p" propagate to the caller.
     */
    public LectureBean.W toWbBean( String json ) throws JSONException {
        JSONObject jo = getAsJSONObject( json );
        LectureBean.W w = new LectureBean.W();
        if( jo.has( "c" ) ) {
            try {
                w.setC( jo.getString( "c" ) );
            } catch (Exception e) {
                com.prilavia.jinxin.logger.Log.e( "com.prilavia.jinxin.bean.LectureBean.W", "" + jo );
            }
        }
        if( jo.has( "u" ) ) {
            w.setU( jo.getString( "u" ) );
        }
        if( jo.has( "p" ) ) {
            w.setP( jo.getString( "p" ) );
        }
        return w;
    }

    /**
     * "ret" and a "result" array are both required. Gson turns the array into a list that is
     * attached to a new wrapper bean.
     */
    public AttStudioBean toAttStudioBean( JSONObject object ) throws JSONException {
        int ret = object.getInt( "ret" );
        JSONArray jArray = object.getJSONArray( "result" );
        AttStudioBean attBean = new AttStudioBean();

        ArrayList<AttStudioBean> beanLists = gson.fromJson( jArray.toString(), new TypeToken<ArrayList<AttStudioBean>>() {
        }.getType() );

        attBean.setRet( ret );
        attBean.setStudioList( beanLists );

        return attBean;
    }

    /**
     * When "result" is present the bean from Gson replaces the new one; a JSON null result makes
     * Gson return null, and null is then returned.
     */
    public UserBean toLoginUserBean( JSONObject response ) throws JSONException {
        UserBean userBean = new UserBean();

        // The status is read before "result", so a body with no "ret" throws before any Gson work
        // is done.
        int ret = response.getInt( "ret" );
        if( response.has( "result" ) ) {
            String jr = response.getString( "result" );
            userBean = gson.fromJson( jr, UserBean.class );
        }

        if( userBean != null ) {
            userBean.setRet( ret );
        }

        return userBean;
    }

    /**
     * Parses raw text with org.json, then follows the same steps as toLoginUserBean: when "result"
     * exists, the bean built by Gson replaces the empty one, and ret is set on the bean that
     * remains.
     */
    public UserBean toUserObject(String json) throws Exception{
        JSONObject jo1 = getAsJSONObject(json);
        UserBean userBean = new UserBean();
        int ret = jo1.getInt( "ret" );
        if( jo1.has( "result" ) ) {
            String jr = jo1.getString( "result" );
            userBean = gson.fromJson( jr, UserBean.class );
        }

        userBean.setRet( ret );

        return userBean;
    }

    /**
     * Builds a bean only when ret is 0 and otherwise returns null. The "result" text is parsed
     * again as an object, and only "name" and "face_url" are copied; any other keys are ignored.
     */
    public UserBean toUserBean(JSONObject jo1) throws JSONException {

        UserBean userBean = null;
        int ret = jo1.getInt( "ret" );
        if( ret == 0 ) {
            userBean = new UserBean();
            if( jo1.has( "result" ) ) {
                String data = jo1.getString( "result" );
                JSONObject jo = getAsJSONObject( data );
                if( jo.has( "name" ) ) {
                    String name = jo.getString( "name" );
                    userBean.setName( name );
                }
                if( jo.has( "face_url" ) ) {
                    String face_url = jo.getString( "face_url" );
                    userBean.setFace_url( face_url );
                }
            }
        }

        return userBean;
    }

    /**
     * Has the same shape as toUserBean, but the two fields land on the contacts bean as nickname
     * and head image. The full response is logged first, and a non-zero ret returns null.
     */
    public ContactsBean toContactsBean( JSONObject response ) throws JSONException {
        Log.log(HttpParseJsonUtil.class.getName(), "ContactsBeanresponse============= : " + response.toString());
        ContactsBean bean=null;
        int ret = response.getInt( "ret" );
        if(ret == 0){
            bean=new ContactsBean();
            if( response.has( "result" ) ) {
                String data = response.getString( "result" );
                JSONObject jo = getAsJSONObject( data );
                if( jo.has( "name" ) ) {
                    String name = jo.getString( "name" );
                    bean.setNickName(name);
                }
                if( jo.has( "face_url" ) ) {
                    String face_url = jo.getString( "face_url" );
                    bean.setHeadImg(face_url);
                }
            }
        }
        return bean;
    }

    /**
     * "ret" and a "result" array are required, and the array's elements become the banner list.
     * Ids 11, 41 and 52 all use it.
     */
    public BinnerBean toBinnerBean( JSONObject response ) throws JSONException {
        BinnerBean bannerBean = new BinnerBean();

        int ret = response.getInt( "ret" );
        JSONArray jArray = response.getJSONArray( "result" );
        List<BinnerBean> beanLists = gson.fromJson( jArray.toString(), new TypeToken<ArrayList<BinnerBean>>() {
        }.getType() );

        bannerBean.setRet( ret );
        bannerBean.setLists( beanLists );

        return bannerBean;
    }

    /**
     * "ret" is required and set first. "msg" and "result" are optional, and "result" is kept as
     * text in the code field.
     */
    public AddDelAttenBean toAddDelAttenBean( JSONObject response ) throws JSONException {
        AddDelAttenBean addDelAttBean = new AddDelAttenBean();

        int ret = response.getInt( "ret" );
        addDelAttBean.setRet( ret );

        if( response.has( "msg" ) ) {
            String msg = response.getString( "msg" );
            addDelAttBean.setMsg( msg );
        }

        if( response.has( "result" ) ) {
            String result = response.getString( "result" );
            addDelAttBean.setCode( result );
        }

        return addDelAttBean;
    }

    /**
     * Same layout as toAddDelAttenBean, but "result" is stored in the result field. Ids 14 and 15
     * both use it.
     */
    public AddDelPraiseBean toAddDelPraiseBean( JSONObject response ) throws JSONException {
        AddDelPraiseBean addDelPraiseBean = new AddDelPraiseBean();

        int ret = response.getInt( "ret" );
        addDelPraiseBean.setRet( ret );

        if( response.has( "msg" ) ) {
            String msg = response.getString( "msg" );
            addDelPraiseBean.setMsg( msg );
        }

        if( response.has( "result" ) ) {
            String result = response.getString( "result" );
            addDelPraiseBean.setResult( result );
        }

        return addDelPraiseBean;
    }

    /**
     * Returns null when "result" is absent, even though "ret" was read; a bean exists only if Gson
     * builds one from the result text.
     */
    public UnreadCountBean toUnreadCountBean(JSONObject response) throws JSONException {

        int ret = response.getInt("ret");
        UnreadCountBean unreadCountBean = null;
        if (response.has("result")) {
            final String result = response.getString("result");
            unreadCountBean = gson.fromJson(result, UnreadCountBean.class);
            if (unreadCountBean != null) {
                unreadCountBean.setRet(ret);
            }
        }

        return unreadCountBean;
    }

    /**
     * Builds a notification entry from a chat message object. The room id is turned into a string
     * and the time "d" is brought to milliseconds. The preview text follows the last rule that
     * matches: text from "c" first, then one image label per entry of "i" appended to it, then "a"
     * or "w", each of which replaces the whole preview with a fixed label; "w" wins if both are
     * present.
     */
    public TopNotifyBean toTopNotifyBean(String json) throws JSONException {
        JSONObject jo = getAsJSONObject(json);
        TopNotifyBean bean = new TopNotifyBean();
        if (jo.has("roomId")) {
            bean.setRoomId(jo.getInt("roomId") + "");
        }
        if (jo.has("userid")) {
            bean.setUserid(jo.getLong("userid"));
        }
        if (jo.has("uid")) {
            bean.setUid(jo.getLong("uid"));
        }
        if (jo.has("title")) {
            bean.setTitle(jo.getString("title"));
        }
        if (jo.has("user")) {
            bean.setUser(jo.getString("user"));
        }
        if (jo.has("d")) {
            long time = jo.getLong("d");
            // A 13-digit value is kept as milliseconds, and a value of any other length is
            // multiplied by 1000; for example, 1500000000 (10 digits) becomes 1500000000000.
            if (String.valueOf(time).length() != 13) {
                time *= 1000;
            }
            bean.setMessageTime(time);
        }
        StringBuilder stringBuilder = new StringBuilder("");
        if (jo.has("c")) {
            String tempStr = jo.getString("c");
            if (tempStr != null && !"".equals(tempStr)) {
                // "<br>" tags become newlines, so the preview keeps its line breaks. replaceAll
                // takes a regex, but this pattern has no special characters and matches literally.
                stringBuilder = stringBuilder.append(tempStr.replaceAll("<br>", "\n"));
                bean.setMessage(stringBuilder.toString());
            }
        }

        if (jo.has("i")) { //图片
            JSONArray ja = jo.getJSONArray("i");
            if (ja != null && ja.length() != 0) {
                // Each image appends another "[图片]", so text "hi" with two images previews as
                // "hi[图片][图片]". The message is set again after every append, which leaves the same
                // final text.
                for (int i = 0; i < ja.length(); i++) {
                    stringBuilder = stringBuilder.append("[图片]");
                    bean.setMessage(stringBuilder.toString());
                }

            }
        }


        if (jo.has("a")) { //有语音
            bean.setMessage("[语音]");
        }

        if (jo.has("w")) { //转载的内容w
            bean.setMessage("[转载内容]");
        }

        // "senderId" must be read before "t": when t is 0 the partner id is copied from the sender
        // id, which has to be set by then.
        if (jo.has("senderId")) {
            bean.setSenderId(jo.getLong("senderId"));
        }
        if (jo.has("t")) {
            final int t = jo.getInt("t");
            //如果是聊天室(普通聊天室和主聊天室)，则uid置0，t为0时采用消息发送者id
            bean.setTargetGid(t);
            // Values 1 and 2 set the partner id to 0, and 0 copies the sender id. Any other value
            // leaves the partner id as the bean set it.
            if (t == 1 || t == 2) {
                bean.setWithUid(0);
            } else if (t == 0) {
                bean.setWithUid(bean.getSenderId());
            }

        }
        return bean;
    }

    /**
     * Builds display text for a viewpoint message from three parts: the "c" text after the Utils
     * helper processes it, one "[图片]" per image, and a trailing "[转载内容]" when "w" exists. Unlike
     * toTopNotifyBean, the labels are appended rather than replacing the text, so two images and
     * "w" with no "c" give "[图片][图片][转载内容]".
     */
    public String viewPointParse(String messageT) throws JSONException {
        JSONObject jo = getAsJSONObject(messageT);
        StringBuilder stringBuilder = new StringBuilder();
        if (jo.has("c")) {
            stringBuilder = stringBuilder.append(Utils.replaceQQFaceIntoString(jo.getString("c")));
        }
        if (jo.has("i")) { //图片
            JSONArray ja = jo.getJSONArray("i");
            if (ja != null && ja.length() != 0) {
                for (int i = 0; i < ja.length(); i++) {
                    stringBuilder.append("[图片]");
                }

            }
        }
        if (jo.has("w")) { //转载的内容w
            stringBuilder.append("[转载内容]");
        }

        return stringBuilder.toString();
    }

    /**
     * Every key here is required: "state", "message", and "content" with its "data". A missing key
     * makes get return null and the next call throw, and the caller receives that exception
     * because nothing here catches it.
     */
    public UploadBean toUploadObject( String json ) throws Exception {
        JsonObject jo1 = getAsJsonObject( json );
        UploadBean uploadBean = new UploadBean();
        int state = jo1.get( "state" ).getAsInt();
        uploadBean.setState( state );
        String message = jo1.get( "message" ).getAsString();
        uploadBean.setMessage( message );

        JsonObject contentObject = jo1.get( "content" ).getAsJsonObject();
        UploadBean.Content content = new UploadBean.Content();
        String data = contentObject.get( "data" ).getAsString();
        content.setData( data );
        uploadBean.setContent( content );

        return uploadBean;
    }

    /**
     * "ret" is required. "result" is text holding a JSON object that is parsed again, and each
     * version field, including the code and the must-update flag, is kept as a string.
     */
    public UpdateBean toUpdateObject(JSONObject response) throws JSONException {
        UpdateBean updateBean = new UpdateBean();

        int ret = response.getInt( "ret" );
        updateBean.setRet( ret );

        if( response.has( "msg" ) ) {
            String msg = response.getString( "msg" );
            updateBean.setMsg( msg );
        }

        if( response.has( "result" ) ) {
            String data = response.getString( "result" );
            JSONObject jo = getAsJSONObject(data);
            if (jo.has("code")) {
                updateBean.setVersionCode(jo.getString("code"));
            }

            if (jo.has("version_name")) {
                updateBean.setVersionName(jo.getString("version_name"));
            }

            if (jo.has("downloadUrl")) {
                updateBean.setDownloadUrl(jo.getString("downloadUrl"));
            }

            if (jo.has("update_log")) {
                updateBean.setUpdateLog(jo.getString("update_log"));
            }

            if (jo.has("must_update")) {
                updateBean.setMustUpdate(jo.getString("must_update"));
            }


        }

        return updateBean;
    }

    /**
     * Returns null when "result" is missing; otherwise the bean built by Gson receives the status.
     */
    private UserPermission toUserPermission( JSONObject response ) throws JSONException {

        UserPermission userPermission = null;
        int ret = response.getInt( "ret" );
        if( response.has( "result" ) ) {
            String jr = response.getString( "result" );
            // A JSON null in "result" makes Gson return null, and null is then returned.
            userPermission = gson.fromJson( jr, UserPermission.class );
            if( userPermission != null ) {
                userPermission.setRet( ret );
            }
        }
        return userPermission;
    }

    /**
     * Once "result" exists, all seven room fields are required, so one missing key throws
     * JSONException. The attention and online counts are set to 0 here rather than read from the
     * body.
     */
    private StudioBean toRoomDetail( JSONObject object ) throws JSONException {
        int ret = object.getInt( "ret" );
        StudioBean studioBean = new StudioBean();
        studioBean.setRet( ret );
        if( object.has( "result" ) ) {
            String data = object.getString( "result" );
            JSONObject jo = getAsJSONObject( data );
            studioBean.setId( jo.getInt( "id" ) );
            studioBean.setName( jo.getString( "room_name" ) );
            studioBean.setLogoUrl( jo.getString( "logo_url" ) );
            studioBean.setDescription( jo.getString( "description" ) );
            studioBean.setType( jo.getInt( "type" ) );
            studioBean.setOfficeId( jo.getInt( "office_id" ) );
            studioBean.setProperty( jo.getInt( "property" ) );
            studioBean.setAtten( 0 );
            studioBean.setOnline( 0 );
        }

        return studioBean;
    }

    /**
     * Both keys are required, and the result text becomes the bill list on a new wrapper bean.
     */
    private BillBean toBillObject( JSONObject obj ) throws JSONException {
        int ret = obj.getInt( "ret" );
        String jr = obj.getString( "result" );
        ArrayList<BillBean> beanLists = gson.fromJson( jr, new TypeToken<ArrayList<BillBean>>() {
        }.getType() );
        BillBean billBean = new BillBean();
        billBean.setRet( ret );
        billBean.setBillList( beanLists );

        return billBean;
    }

    /**
     * Only ret 0 builds a bean. "result" is an array of arrays: index 0 holds current entries,
     * index 1 holds history entries, and an optional index 2 has the timestamp as its first
     * number. The timestamp is read only when the outer array has exactly three elements, so a
     * two-element result leaves it unset. A missing or non-array element at index 0 or 1 makes
     * getJSONArray throw.
     */
    private StockBean toStockBean( JSONObject obj ) throws JSONException {
        StockBean stockBean = null;

        int ret = obj.getInt( "ret" );
        if( ret == 0 ) {
            stockBean = new StockBean();
            stockBean.setRet( ret );
            JSONArray jArray = obj.getJSONArray( "result" );
            if ( jArray.getJSONArray(0) != null && !"".equals(jArray.getJSONArray(0))) {
                ArrayList<StockBean> currentBeanLists = gson.fromJson(jArray.getJSONArray(0).toString(), new TypeToken<ArrayList<StockBean>>() {}.getType());
                stockBean.setCurrentList(currentBeanLists);
            }
            if (jArray.getJSONArray( 1 ) != null && !"".equals(jArray.getJSONArray( 1 ))) {
                ArrayList<StockBean> historyBeanLists = gson.fromJson(jArray.getJSONArray( 1 ).toString(), new TypeToken<ArrayList<StockBean>>() {}.getType());
                stockBean.setHistoryList(historyBeanLists);
            }
            if( jArray.length() == 3 ) {
                if (jArray.getJSONArray( 2 ) != null && !"".equals(jArray.getJSONArray( 2 ).toString())) {
                    stockBean.setTimeStamp( jArray.getJSONArray( 2 ).getLong( 0 ) );
                }
            }
        }

        return stockBean;
    }

    /**
     * "ret" is read first but set last, after the optional "msg" and "result", so a missing status
     * throws before any field is set.
     */
    private OpenAccountBean toOpenAccountObject( String json ) throws JSONException {
        OpenAccountBean openAccountBean = new OpenAccountBean();
        JSONObject jo = getAsJSONObject( json );
        int ret = jo.getInt( "ret" );
        if( jo.has( "msg" ) ) {
            String msg = jo.getString( "msg" );
            openAccountBean.setMsg( msg );
        }
        if( jo.has( "result" ) ) {
            String result = jo.getString( "result" );
            openAccountBean.setResult( result );
        }
        openAccountBean.setRet( ret );
        return openAccountBean;
    }

    /**
     * org.json counterpart of the String overload: "ret" is required here, and "result" is text
     * that is parsed again as an object holding "id" and "smsCode".
     */
    private SmsCodeBean toSmsCodeObject( JSONObject obj ) throws JSONException {
        SmsCodeBean smsCodeBean = new SmsCodeBean();
        int ret = obj.getInt( "ret" );
        smsCodeBean.setRet( ret );
        if( obj.has( "msg" ) ) {
            String msg = obj.getString( "msg" );
            smsCodeBean.setMsg( msg );
        }
        if( obj.has( "result" ) ) {
            String data = obj.getString( "result" );
            JSONObject jo = getAsJSONObject( data );
            if( jo.has( "id" ) ) {
                String id = jo.getString( "id" );
                smsCodeBean.setId( id );
            }
            if( jo.has( "smsCode" ) ) {
                String smsCode = jo.getString( "smsCode" );
                smsCodeBean.setSmsCode( smsCode );
            }
        }

        return smsCodeBean;
    }

    /**
     * Requires "ret": a missing key makes get return null and getAsInt throw, which
     * parseStringObject catches for id 9. "result" is stored as the code string.
     */
    private SignUpBean toSignUpObject( String json ) throws Exception {
        JsonObject jo1 = getAsJsonObject( json );
        SignUpBean signUpBean = new SignUpBean();
        int ret = jo1.get( "ret" ).getAsInt();
        signUpBean.setRet( ret );

        if( jo1.has( "msg" ) ) {
            String msg = jo1.get( "msg" ).getAsString();
            signUpBean.setMsg( msg );
        }

        if( jo1.has( "result" ) ) {
            String code = jo1.get( "result" ).getAsString();
            signUpBean.setCode( code );
        }

        return signUpBean;
    }

    /**
     * Reads the paging data from the top level: "totalPage" and "pageNumber" as strings, and
     * "list" passed to Gson as application entries. "ret" is never read.
     */
    private OpenAccountApplicationBean toOpenAccountApplicationObject( JSONObject obj ) throws JSONException {
        OpenAccountApplicationBean oaaBean = new OpenAccountApplicationBean();

        if( obj.has( "totalPage" ) ) {
            oaaBean.setTotalPage( obj.getString( "totalPage" ) );
        }
        if( obj.has( "pageNumber" ) ) {
            oaaBean.setPageNumber( obj.getString( "pageNumber" ) );
        }
        if( obj.has( "list" ) ) {
            String jr = obj.getString( "list" );
            ArrayList<ApplicationBean> beanLists = gson.fromJson( jr, new TypeToken<ArrayList<ApplicationBean>>() {
            }.getType() );
            oaaBean.setList( beanLists );
        }

        return oaaBean;
    }

    /**
     * Reads the same fields as the org.json version, but from raw text through the Gson tree;
     * "list" is written back to text before Gson maps it. Id 23 uses this version.
     */
    public OpenAccountApplicationBean toOpenAccountApplicationObject2( String json ) throws Exception {
        JsonObject jo1 = getAsJsonObject( json );
        OpenAccountApplicationBean oaaBean = new OpenAccountApplicationBean();

        if( jo1.has( "totalPage" ) ) {
            oaaBean.setTotalPage( jo1.get( "totalPage" ).getAsString() );
        }
        if( jo1.has( "pageNumber" ) ) {
            oaaBean.setPageNumber( jo1.get( "pageNumber" ).getAsString() );
        }
        if( jo1.has( "list" ) ) {
            String jr = jo1.get( "list" ).toString();
            ArrayList<ApplicationBean> beanLists = gson.fromJson( jr, new TypeToken<ArrayList<ApplicationBean>>() {
            }.getType() );
            oaaBean.setList( beanLists );
        }
        return oaaBean;
    }

    /**
     * Keeps only the status and ignores every other key. A body that is not a JSON object throws,
     * and the callers for ids 7, 30 and 47 turn that into null.
     */
    public GenericBean toGenericBean( String json ) {
        JsonObject jo1 = getAsJsonObject(json);
        GenericBean bean = new GenericBean();
        if (jo1.has("ret")) {
            bean.setRet( jo1.get( "ret" ).getAsInt() );
        }
        return bean;

    }

    /**
     * Returns null unless ret is 0 and "result" exists; in that case Gson maps the result text
     * onto StockInfoBean.
     */
    private StockInfoBean toStockInfoBean( String json ) throws JSONException {
        JSONObject jo1 = getAsJSONObject( json );
        StockInfoBean si = null;
        int ret = jo1.getInt( "ret" );
        if( ret == 0 ) {
            if( jo1.has( "result" ) ) {
                String jr = jo1.getString( "result" );
                si = gson.fromJson( jr, StockInfoBean.class );
                si.setRet( ret );
            }

        }

        return si;
    }

    /**
     * Requires "ret"; "msg" and "result" are optional, and "result" is stored as the code string.
     */
    private UpdateUserBean toUpdateUserObject( String json ) throws Exception {
        JsonObject jo1 = getAsJsonObject( json );
        UpdateUserBean updateUserBean = new UpdateUserBean();
        int ret = jo1.get( "ret" ).getAsInt();
        updateUserBean.setRet( ret );

        if( jo1.has( "msg" ) ) {
            String msg = jo1.get( "msg" ).getAsString();
            updateUserBean.setMsg( msg );
        }

        if( jo1.has( "result" ) ) {
            String code = jo1.get( "result" ).getAsString();
            updateUserBean.setCode( code );
        }

        return updateUserBean;
    }

    /**
     * "result" is kept as text in the attention-count field rather than parsed as a number.
     */
    private CheckAttBean toCheckAttObject( JSONObject object ) throws JSONException {
        int ret = object.getInt( "ret" );
        CheckAttBean checkAttBean = new CheckAttBean();
        checkAttBean.setRet( ret );

        if( object.has( "msg" ) ) {
            String msg = object.getString( "msg" );
            checkAttBean.setMsg( msg );
        }

        if( object.has( "result" ) ) {
            String attNum = object.getString( "result" );
            checkAttBean.setAttNum( attNum );
        }

        return checkAttBean;
    }

    /**
     * Maps the whole text straight onto LectureBean through a reader, so no status field is read
     * separately.
     */
    public LectureBean toLectureObject( String json ) throws Exception {

        JsonReader reader = new JsonReader( new StringReader( json ) );
        // lenient mode accepts slightly malformed JSON instead of throwing
        reader.setLenient( true );

        LectureBean lectureBean = gson.fromJson( reader, LectureBean.class );
        return lectureBean;
    }

    /**
     * org.json parser; it throws JSONException when the text is not a JSON object.
     */
    private JSONObject getAsJSONObject( String data ) throws JSONException {
        return new JSONObject( data );
    }

    /**
     * Gson tree parser: malformed text throws JsonSyntaxException, and valid JSON that is not an
     * object makes getAsJsonObject throw IllegalStateException. That is why the String-based
     * callers catch Exception rather than JSONException.
     */
    private JsonObject getAsJsonObject( String json ) {
        JsonElement je = new JsonParser().parse( json );
        JsonObject jo1 = je.getAsJsonObject();
        return jo1;
    }


}
