/*
 * Loads URL permission rules from a JSON array into one shared static list and answers whether a
 * URL may perform an action. parseFromJSONArray must run first; hasPermitted then scans the rules
 * in list order, takes the first whose start url matches, and either grants every action or looks
 * up the action's ordinal in that rule's comma-wrapped power list.
 */
package org.apache.cordova;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionMgr {
    static ArrayList<Permission> permissions = new ArrayList<Permission>();

    public static void parseFromJSONArray( JSONArray array)
    {
        // Earlier rules are discarded, and a null array leaves the list empty, so every later
        // check returns false.
        permissions.clear();
        if (null != array)
        {
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject obj = array.optJSONObject(i);
				// wrap the power list in commas so single entries can be matched as ",n,"
				Permission p =new Permission(obj.optString("starturl"), obj.optInt("role") ,"," + obj.optString("power") +"," );
                
				permissions.add(p);
            }
        }
    }
	public static boolean hasPermitted(String url,ACTION action)
    {
        if (null == permissions || permissions.size() < 0)
        {			
            return false;
        }
        for (Permission p: permissions)
        {
            // The first matching rule decides, and later rules are never consulted even if they
            // would grant the action.
            if(p.domain != null && matchesStartUrl(url, p.domain) )
            {
				// A level below 2 grants every action.
				if (p.permissionLevel < 2)
					return true;
				// For example, power "1,3" is stored as ",1,3,", so ordinal 3 matches ",3," while
				// ordinal 13 finds no ",13,".
				if(p.permitted !=null)
					return p.permitted.contains("," + action.ordinal()+",");
				else
					return false;
            }
        }
        return false;
    }
	private static boolean matchesStartUrl(String url, String start)
	{
		if (url == null || start.length() == 0 || !url.startsWith(start))
			return false;
		if (url.length() == start.length())
			return true;
		int schemeEnd = start.indexOf("://");
		// a start url that already reaches into the path is matched as a plain prefix
		if (schemeEnd < 0 || start.indexOf('/', schemeEnd + 3) >= 0)
			return true;
		// otherwise the host must end exactly where the start url ends
		int i = start.length();
		char next = url.charAt(i);
		if (next == ':')
		{
			i++;
			int digits = 0;
			while (i < url.length() && Character.isDigit(url.charAt(i)))
			{
				i++;
				digits++;
			}
			if (digits == 0)
				return false;
			if (i == url.length())
				return true;
			next = url.charAt(i);
		}
		return next == '/' || next == '?' || next == '#';
	}
	public static class Permission
    {
        String domain;
        int permissionLevel=2;
        String permitted="";
        public Permission(String domain,int permissionLevel, String permitted)
        {
            this.domain = domain;
            this.permissionLevel = permissionLevel;
			this.permitted = permitted;
        }        
        @Override
        public String toString()
        {            
            return "(" + domain + "," + permissionLevel +","+permitted+")";
        }
    }
}
