/*
 * Reply bean for getVideoList: the shared result fields plus videoList, which starts as an empty
 * list.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class VideoListInfo extends UnifiedResultInfo {
    private List<VideoItemInfo> videoList = new ArrayList<>();
}
