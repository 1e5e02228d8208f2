/*
 * Copies two arrays of string pairs into JSON objects and reports them to Mobage analytics as one
 * GameEvent: eventParams form the event body, gameImpressParams the reserved GameImpress section.
 */
package com.obtarel.denarangers;

import com.mobage.android.analytics.GameEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter
{

	public static void ReportEvent( String eventName, KeyValuePair[] eventParams, KeyValuePair[] gameImpressParams )
	{
	    JSONObject eventParamsJson = new JSONObject();
	    JSONObject gameImpressParamsJson = new JSONObject();

	    try
	    {
	    	/* Pop out the event key-values */
		    for ( int i = 0; i < eventParams.length; ++i )
		    {
		    	KeyValuePair pair = eventParams[ i ];
		    	// A repeated key replaces the earlier value, so the last pair wins; empty arrays
		    	// give empty objects and the event is still reported.
		    	eventParamsJson.put( pair.key , pair.value );
		    }

		    // GameImpress Reserved Key-Values
		    for ( int i = 0; i < gameImpressParams.length; ++i )
		    {
		    	KeyValuePair pair = gameImpressParams[ i ];
				gameImpressParamsJson.put( pair.key , pair.value );
			}
	    }
	    catch (JSONException e) {
			// A JSONException from either loop drops the whole event, so nothing is reported.
			e.printStackTrace();
			return;
		}

	    GameEvent event = new GameEvent(eventName, eventParamsJson, gameImpressParamsJson);
	    com.mobage.android.analytics.EventReporter.report(event);
	}

}
