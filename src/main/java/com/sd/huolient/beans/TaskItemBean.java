/*
 * A task entry with id, pic, name, intro and url. Every field except url has a setter, so code can
 * build or adjust an entry in place; url keeps whatever value it had when the object was filled.
 */
package com.sd.huolient.beans;

public class TaskItemBean {
    private String id;
    private String pic;
    private String name;
    private String intro;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getUrl() {
        return url;
    }
}
