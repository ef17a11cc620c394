// Stand-in for the mesh SDK's mesh event: the mesh went offline, or a login failed.
package com.tuya.smart.common;

import com.telink.util.Event;

public class fg extends Event<String>
{
	public fg(String type) {
		super(type);
	}
}
