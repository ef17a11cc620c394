package com.braralor.meshlamp.model;

import java.util.Map;

/**
 * One mesh of the user, as a row of the user's mesh table (MeshDao).
 */
public class Mesh
{
	public String name;
	public String showName;
	public String password;
	public String factoryName;
	public String factoryPassword;
	public String createTime;
	public String deviceTable;
	public String groupTable;
	public String netId;
	public String mAlarmStr;
	// Gateway ids of the mesh, stored as JSON text (DataSerializer.gatewayToJson /
	// DataConverter.parseGatewayData).
	public Map<String, String> gatewayData;
}
