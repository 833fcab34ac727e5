/*
 * Result payload carrying a list of channel categories, each an id and a name.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ChannelCategoryInfo extends UnifiedResultInfo {
    private List<ChannelCategoryItemInfo> channelCategory;
}
