package com.cyvevio.smallfish.net.jsonbean;

import java.io.Serializable;

import lombok.Data;

@Data
public class TeleplayInfo implements Serializable {
    private String t_title_intro_one;//短剧简介1
    private String t_title_into_two;//短剧简介2
    private String t_ischarge;//是否收费
    private String u_vip_auth;//用户是否有vip权限

    private String v_pk_id;//视频pk_id
    private String u_buy_auth;//是否已经购买
    private String v_play_auth;//播放权限

    private String t_intro_one;//短剧介绍1
    private String t_teacher;//主演老师
    private Integer t_score;//影片评分
    private String t_name;//短剧名称
    private String t_intro_two;//短剧介绍2
    private String t_discount;//短剧折扣
    private String t_original_price;//短剧原价
    private String t_browse_number;//短剧浏览次数
    private String t_teacher_intro;//主演老师简介
    private String t_selling_price;//短剧现价
    private String t_video_count;//短剧集数
    private String t_pk_id;//短剧id
    private String t_teacher_pic;//老师图片
    private String is_collect;//是否收藏
    private String t_cover_one;//短剧封面地址
    private String share_url;//分享地址
}
