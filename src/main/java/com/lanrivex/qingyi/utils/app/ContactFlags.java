/*
 * Reads phone contacts on a background thread into a JSON array of name and phone pairs, then
 * posts it to the server from the main thread. A failed read shows a toast. A successful upload
 * posts "uploadContactSuccess" on EventBus. Server or network errors show a toast only when
 * uploadRequested was set before sending. onSignComplete and refresh only ask MainActivity to
 * check the contacts permission and do nothing for any other context.
 */
package com.lanrivex.qingyi.utils.app;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanrivex.qingyi.BaseApp;
import com.lanrivex.qingyi.activity.MainActivity;
import com.lanrivex.qingyi.quarantine.http.HttpParams;
import com.lanrivex.qingyi.quarantine.http.ResponseCallback;
import com.lanrivex.qingyi.quarantine.http.request.RequestHelper;
import com.lanrivex.qingyi.utils.view.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 通讯录找朋友：读取通讯录上传到服务器，服务器据此推荐通讯录里的朋友
 */
public class ContactFlags {

    /** 找朋友页里用户主动要求上传通讯录 */
    public static boolean uploadRequested;

    /** 注册完成：回到主页后检查通讯录权限并上传通讯录 */
    public static void onSignComplete(Context context) {
        refresh(context);
    }

    /** 绑定手机流程结束：回到主页后检查通讯录权限并上传通讯录 */
    public static void refresh(Context context) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).checkContactsPermission();
        }
    }

    /** 读取通讯录并上传 */
    public static void findContactFriends(final Context context) {
        // The application context is kept instead of the caller's, so the thread does not hold an
        // activity that may close before the read ends.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray contacts = readContacts(appContext);
                // Hops back to the main looper so the toast, the request start and the
                // read-and-clear of uploadRequested all happen on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Null means the query failed or threw. An empty address book still gives
                        // an empty array, which is uploaded as "[]".
                        if (contacts == null) {
                            uploadRequested = false;
                            BaseApp.showToast(BaseApp.READ_CONTACT_ERROR);
                        } else {
                            upload(contacts.toJSONString());
                        }
                    }
                });
            }
        }).start();
    }

    private static JSONArray readContacts(Context context) {
        Cursor cursor = null;
        try {
            // The projection order matches getString(0) and getString(1) below. Each phone row
            // becomes one entry, so a contact with two numbers appears twice.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor == null) {
                return null;
            }
            JSONArray contacts = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject contact = new JSONObject();
                contact.put("name", cursor.getString(0));
                contact.put("phone", cursor.getString(1));
                contacts.add(contact);
            }
            return contacts;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a missing permission, returns null so the caller shows the
            // read-error toast; the finally block still closes the cursor.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void upload(String contacts) {
        // The flag is copied and cleared before sending, so only this upload's callbacks see
        // whether the user asked for it.
        final boolean requested = uploadRequested;
        uploadRequested = false;
        RequestHelper.postWithParams("https://www.tripsocial.example/setting/uploadContacts",
                HttpParams.buildContactsParams(contacts), new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            org.json.JSONObject result = new org.json.JSONObject(response);
                            // Status 1 is success. Any other status shows the server's error only
                            // for a user-requested upload; other uploads fail quietly.
                            if (result.getInt("status") == 1) {
                                EventBus.getDefault().post("uploadContactSuccess");
                            } else if (requested) {
                                ToastUtil.getInstance().showResponseError(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (requested) {
                                ToastUtil.getInstance().showRequestError(BaseApp.mContext);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (requested) {
                            ToastUtil.getInstance().showRequestError(BaseApp.mContext);
                        }
                    }
                });
    }
}
