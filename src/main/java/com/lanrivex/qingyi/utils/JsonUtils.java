/*
 * Parses a first-page feed response into FirstPageAllData. Only status 1 yields data, and any
 * other status gives null. Each element of the data array becomes a DataEntity, with scene fields
 * added when isTraining is set. A post whose ref_pid is not -1 also gets its reposted post as a
 * RefPostEntity. A JSONException is printed and stops parsing, and whatever was built so far is
 * returned.
 */
package com.lanrivex.qingyi.utils;

import com.lanrivex.qingyi.bean.firstPageAll.DataEntity;
import com.lanrivex.qingyi.bean.firstPageAll.FirstPageAllData;
import com.lanrivex.qingyi.bean.firstPageAll.RefPostEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Returns null for a status other than 1. Text that is not JSON or lacks status gives an empty
     * result. A failing element makes the list shorter than the array.
     */
    public static FirstPageAllData parseFirstPageData(String s,boolean isTraining){
        FirstPageAllData allData=new FirstPageAllData(new ArrayList<DataEntity>());
        try {
            JSONObject jsonObject=new JSONObject(s);
            int status=jsonObject.getInt("status");
            // setStatus runs only here, so a parse that fails before this point leaves the default
            // status.
            if(status==1){
                allData.setStatus(status);
                JSONArray jsonArray=jsonObject.getJSONArray("data");
                // getString and getBoolean throw when a key is missing, so every key read below is
                // required; a missing one stops the loop at that element.
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject data=jsonArray.getJSONObject(i);

                    String commentQty=data.getString("commentQty");
                    String pContent=data.getString("pContent");
                    String pData=data.getString("pDate");
                    String pId=data.getString("pId");
                    String pTitle=data.getString("pTitle");
                    String pUserId=data.getString("pUserId");
                    String pUserImgSrc=data.getString("pUserImgSrc");
                    String pUserName=data.getString("pUserName");
                    String ref_pid=data.getString("ref_pid");
                    String repost_cnt=data.getString("repost_cnt");
                    String repostQty=data.getString("repostQty");
                    String status1=data.getString("status");
                    String summary=data.getString("summary");
                    String postthumb=data.getString("postthumb");
                    String postcover=data.getString("postcover");
                    String donateQty=data.getString("donateQty");
                    boolean donateFlag = data.getBoolean("donateFlag");
                    DataEntity entity;
                    // Training feeds add remark, source_type, scene_id, scene_name and scenethumb;
                    // the constructor takes scene_name last, after scenethumb.
                    if (isTraining) {
                        String remark=data.getString("remark");
                        String UserType=data.getString("source_type");
                        String Sid=data.getString("scene_id");
                        String Stitle=data.getString("scene_name");
                        String imageUrl=data.getString("scenethumb");
                        entity = new DataEntity(pId, pUserName, pUserImgSrc, pUserId, pContent, pTitle,
                                repost_cnt, pData, repostQty, ref_pid, status1, commentQty,
                                summary, postthumb, postcover, donateQty, donateFlag, remark,
                                UserType, Sid, imageUrl,Stitle);
                    } else {
                        entity = new DataEntity(pId, pUserName, pUserImgSrc, pUserId, pContent,
                                pTitle, repost_cnt, pData, repostQty, ref_pid, status1, commentQty,
                                summary, postthumb, postcover, donateQty, donateFlag);
                    }

                    // -1 marks a post that reposts nothing. Any other value requires a ref_post
                    // entry, read with getString and parsed as its own object with the post fields
                    // minus the donation ones.
                    if(!"-1".equals(ref_pid)) {
                        String ref_post = data.getString("ref_post");
                        JSONObject refData = new JSONObject(ref_post);
                        String commentQty1 = refData.getString("commentQty");
                        String pContent1 = refData.getString("pContent");
                        String pData1 = refData.getString("pDate");
                        String pId1 = refData.getString("pId");
                        String pTitle1 = refData.getString("pTitle");
                        String pUserId1 = refData.getString("pUserId");
                        String pUserImgSrc1 = refData.getString("pUserImgSrc");
                        String pUserName1 = refData.getString("pUserName");
                        String ref_pid1 = refData.getString("ref_pid");
                        String repost_cnt1 = refData.getString("repost_cnt");
                        String repostQty1 = refData.getString("repostQty");
                        String status2 = refData.getString("status");
                        String summary1 = refData.getString("summary");
                        String postthumb1 = refData.getString("postthumb");
                        String postcover1 = refData.getString("postcover");
                        RefPostEntity entity1 = new RefPostEntity(pId1, pUserName1, pUserImgSrc1,
                                pUserId1, pContent1, pTitle1, repost_cnt1, pData1, repostQty1,
                                ref_pid1, status2, commentQty1, summary1, postthumb1, postcover1);
                        entity.setRef_post(entity1);
                    }
                    // Adding only after the reference post is parsed keeps a half-read element out
                    // of the list.
                    allData.getData().add(entity);
                }
            }
            else{
                allData=null;
            }
        } catch (JSONException e) {
            // The error is only printed, so the caller cannot tell a partial list from a full one.
            e.printStackTrace();
        }
        return allData;
    }
}
