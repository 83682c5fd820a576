/*
 * Wraps a JSON object whose videos array Gson maps into a list of Video.
 */
package com.renmetor.flux.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Videos {

    @Expose
    @SerializedName("videos")
    public List<Video> videos = new ArrayList<>();

}
