/*
 * Response bean that adds a list of channel type entries to the fields UnifiedResultInfo carries.
 */
package com.cyvevio.smallfish.net.jsonbean;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MemberChannelTypeInfo extends UnifiedResultInfo {
    private List<ChannelTypeInfo> channelType;
}
