/*
 * Holds the fields of an image upload response as a plain bean: each of its ten fields has a
 * getter and a setter, and Serializable lets an instance be put into an Intent or Bundle.
 */
package com.lanrivex.qingyi.bean;

import java.io.Serializable;

/**
 * 又拍云返回的图片数据
 */
public class UpYunBackData implements Serializable{
    /**
     * The underscore names form bean properties such as last_modified and bucket_name, so a
     * property-based JSON parser binds keys spelled exactly that way.
     */
    private int code;
    private String signature;
    private int last_modified;
    private String image_type;
    /**
     * Kept as a String while width, height and frame count are ints, so callers must parse it
     * before doing arithmetic with it.
     */
    private String file_size;
    private int image_frames;
    private String bucket_name;
    private int image_width;
    private String path;
    private int image_height;

    public void setLast_modified(int last_modified){
        this.last_modified = last_modified;
    }

    public void setFile_size(String file_size){
        this.file_size = file_size;
    }

    public void setImage_frames(int image_frames){
        this.image_frames = image_frames;
    }

    public void setBucket_name(String bucket_name){
        this.bucket_name = bucket_name;
    }

    public void setImage_width(int image_width){
        this.image_width = image_width;
    }

    public void setPath(String path){
        this.path = path;
    }

    public void setImage_height(int image_height){
        this.image_height = image_height;
    }

    public void setCode(int code){
        this.code = code;
    }

    public void setSignature(String signature){
        this.signature = signature;
    }

    public int getLast_modified(){
        return this.last_modified;
    }

    public String getImage_type() {
        return image_type;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public String getFile_size(){
        return this.file_size;
    }

    public int getImage_frames(){
        return this.image_frames;
    }

    public String getBucket_name(){
        return this.bucket_name;
    }

    public int getImage_width(){
        return this.image_width;
    }

    public String getPath(){
        return this.path;
    }

    public int getImage_height(){
        return this.image_height;
    }

    public int getCode(){
        return this.code;
    }

    public String getSignature(){
        return this.signature;
    }

}
