/*
 * Carries a course detail result: UnifiedResultInfo's inherited fields plus a TeleplayInfo and two
 * string flags. Equality also compares the inherited fields because callSuper is true.
 */
package com.cyvevio.smallfish.net.jsonbean;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CourseDetailInfo extends UnifiedResultInfo {
    private TeleplayInfo teleplay;
    /**
     * Both flags stay Strings, so no value is parsed or checked here.
     */
    private String is_show;
    private String is_integral;

    public void setTeleplay(TeleplayInfo teleplay) {
        this.teleplay = teleplay;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public void setIs_integral(String is_integral) {
        this.is_integral = is_integral;
    }

    public TeleplayInfo getTeleplay() {
        return teleplay;
    }

    public String getIs_show() {
        return is_show;
    }

    public String getIs_integral() {
        return is_integral;
    }
}
