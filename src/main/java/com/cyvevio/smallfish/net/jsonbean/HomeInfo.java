/*
 * Collects what a home result carries on top of UnifiedResultInfo: banner, channel-type,
 * recommended-course and category lists, a free image string, an advertisement object with a
 * string flag, and one ChannelType. The setters store and the getters return the given list
 * references unchanged, with no copying or null replacement, so callers share and can modify the
 * same lists. Equality also compares inherited fields because callSuper is true.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class HomeInfo extends UnifiedResultInfo {

    private List<BannerInfo> listBanner;
    private List<ChannelTypeInfo> listChannelType;
    private String freeImage;
    private List<CourseInfo> listRecTeleplay;
    private List<CategoryInfo> listCategory;
    private AdvertisementInfo advertisMap;
    /**
     * A string flag kept beside advertisMap; nothing here links the two, so advertisMap can be
     * null whatever this holds.
     */
    private String isAdvertis;
    /**
     * A single ChannelType, a different type from the ChannelTypeInfo items in listChannelType.
     */
    private ChannelType channelType;


    public void setAdvertisMap(AdvertisementInfo advertisMap) {
        this.advertisMap = advertisMap;
    }

    public void setIsAdvertis(String isAdvertis) {
        this.isAdvertis = isAdvertis;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public void setListBanner(List<BannerInfo> listBanner) {
        this.listBanner = listBanner;
    }

    public void setListChannelType(List<ChannelTypeInfo> listChannelType) {
        this.listChannelType = listChannelType;
    }

    public void setFreeImage(String freeImage) {
        this.freeImage = freeImage;
    }

    public void setListRecTeleplay(List<CourseInfo> listRecTeleplay) {
        this.listRecTeleplay = listRecTeleplay;
    }

    public void setListCategory(List<CategoryInfo> listCategory) {
        this.listCategory = listCategory;
    }

    public List<BannerInfo> getListBanner() {
        return listBanner;
    }

    public List<ChannelTypeInfo> getListChannelType() {
        return listChannelType;
    }

    public String getFreeImage() {
        return freeImage;
    }

    public List<CourseInfo> getListRecTeleplay() {
        return listRecTeleplay;
    }

    public List<CategoryInfo> getListCategory() {
        return listCategory;
    }

    public AdvertisementInfo getAdvertisMap() {
        return advertisMap;
    }

    public String getIsAdvertis() {
        return isAdvertis;
    }

    public ChannelType getChannelType() {
        return channelType;
    }
}
