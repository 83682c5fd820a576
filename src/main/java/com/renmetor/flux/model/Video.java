/*
 * Carries one video entry as received from JSON, each field bound to its Gson key, and is
 * Serializable so instances can go through standard Java serialization.
 */
package com.renmetor.flux.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Video implements Serializable {

    @Expose
    @SerializedName("uid")
    public long uid;

    @Expose
    @SerializedName("titre")
    public String titre;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("commune")
    public String commune;

    /**
     * Kept as a raw long with no conversion here; its meaning comes from whatever the JSON
     * supplies.
     */
    @Expose
    @SerializedName("datePublication")
    public long datePublication;

    @Expose
    @SerializedName("videoId")
    public String videoId;

    @Expose
    @SerializedName("videoReferenceId")
    public String videoReferenceId;

    @Expose
    @SerializedName("credit")
    public String credit;

    @Expose
    @SerializedName("urlVideo")
    public String urlVideo;

    @Expose
    @SerializedName("miniature")
    public String miniature;

    @Expose
    @SerializedName("shareURL")
    public String shareURL;

    @Expose
    @SerializedName("shareText")
    public String shareText;

}
