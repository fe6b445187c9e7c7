/*
 * Plain mutable holder for an uploaded image record: a numeric id, two image strings and a type
 * string, exposed both as public fields and through getter/setter pairs.
 */
package com.ralvelix.app.store.user.bean;

public class UploadImageBean {

    public long id;
    public String img;
    public String originImg;
    public String type;

    public long getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getOriginImg() {
        return originImg;
    }

    public String getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setOriginImg(String originImg) {
        this.originImg = originImg;
    }

    public void setType(String type) {
        this.type = type;
    }
}
