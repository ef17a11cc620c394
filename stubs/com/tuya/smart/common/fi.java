// Stand-in for the mesh SDK's service event: the light service is there.
package com.tuya.smart.common;

import com.telink.util.Event;

public class fi extends Event<String>
{
	public fi(String type) {
		super(type);
	}
}
