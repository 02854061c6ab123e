/*
 * Looks up the best enabled location provider for fine accuracy, low power use, cost allowed and
 * no altitude or bearing, and returns that provider's last known fix. Neither method asks for a
 * new fix, so the result may be old or absent. getLocation turns the fix into a latitude and
 * longitude string joined by a URL-encoded comma, or null when there is no fix. getGeoInfo returns
 * the Location itself and catches any exception, returning null. Every step is logged through
 * Trace.
 */
package com.priromex.joycitizen.common;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class GPSLocation 
{
	/**
	 * Has no try block, so any exception from the location calls reaches the caller.
	 */
	public static String getLocation(Activity activity)
	{
		Trace.debug("enter getLocation");
		String rt = null;
        
        String serviceName = Context.LOCATION_SERVICE;// 定位服务名，照写就可以了。  
        Trace.debug("serviceName:" + serviceName);
        LocationManager locationManager = (LocationManager) activity.getSystemService(serviceName);// 获取LocationManager对象，通过systemService  
        Trace.debug("locationManager:" + locationManager);
        Criteria criteria = new Criteria();  
        
        // 通过setAccuracy(int)来设置对位置信息的匹配程度。 参数值有以下几个常量可选：  
        //  Criteria.ACCURACY_COARSE 低精度  
        //  Criteria.ACCURACY_FINE 高精度  
        //  Criteria.ACCURACY_HIGH 较高精度  
        //  Criteria.ACCURACY_LOW 较低精度  
        //  Criteria.ACCURACY_MEDIUM 中等精度  
        
        Trace.debug("criteria:" + criteria);
        
        criteria.setAccuracy(Criteria.ACCURACY_FINE); 
        // 设置是否需要海拔信息  
        criteria.setAltitudeRequired(false);  
      
        // 设置是否需要方向信息  
        criteria.setBearingRequired(false);  
      
        // 设置是否允许运营商收费  
        criteria.setCostAllowed(true);  
      
        // 设置对电源的需求  
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        
        Trace.debug("center");
        // The true flag limits the choice to enabled providers.
        String provider = locationManager.getBestProvider(criteria, true); 
        Trace.debug("provider:" + provider);
        
        // A cached fix only; it is null when the provider has none yet.
        Location location= locationManager.getLastKnownLocation(provider); 
        Trace.debug("location:" + location);
        if (location != null) 
        {
            double latitude = location.getLatitude();  
             
			double longitude = location.getLongitude();  
			        		    
			// "%2C" is the percent-encoded comma, so latitude 31.2 and longitude 121.5 give
			// "31.2%2C121.5", ready for a URL query.
			rt = latitude + "%2C" + longitude;
        }
        
        Trace.debug("rt:" + rt);
		
	    return rt;
	}
	
	/**
	 * Same criteria and lookup as getLocation, but the caller gets the Location, or null if none
	 * is cached or any step throws.
	 */
	public static Location getGeoInfo(Activity activity)
	{
		 Location location = null;
		 try
		 {
			 Trace.debug("enter getLocation");
			 String serviceName = Context.LOCATION_SERVICE;
		     Trace.debug("serviceName:" + serviceName);
		     LocationManager locationManager = (LocationManager) activity.getSystemService(serviceName);// 获取LocationManager对象，通过systemService  
		     Trace.debug("locationManager:" + locationManager);
		     Criteria criteria = new Criteria();  
		     Trace.debug("criteria:" + criteria);
		     
		     criteria.setAccuracy(Criteria.ACCURACY_FINE); 
		    
		     criteria.setAltitudeRequired(false);  
		   
		     criteria.setBearingRequired(false);  
		   
		     criteria.setCostAllowed(true);   
		   
		     criteria.setPowerRequirement(Criteria.POWER_LOW);
		     
		     Trace.debug("center");
		     
		     String provider = locationManager.getBestProvider(criteria, true); 
		     Trace.debug("provider:" + provider);
		     
		     location= locationManager.getLastKnownLocation(provider); 
		     
		     Trace.debug("location:" + location);
		 }
		 catch(Exception ex)
		 {
			 // The exception is only logged; the caller sees nothing but the null result.
			 Trace.debug("getGeoInfo:",ex);
		 }
		 
		 
		 return location;
	}
}
