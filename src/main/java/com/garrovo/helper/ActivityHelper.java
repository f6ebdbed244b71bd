/*
 * Static shortcuts for starting activities from an Activity and for reading extras from the intent
 * that launched it.
 */
package com.garrovo.helper;

import android.app.Activity;
import android.content.Intent;

public class ActivityHelper {
    
    public static void createInstance(Activity from, Class<?> to){
        Intent i = new Intent(from, to);
        from.startActivity(i);
    }

    public static void createInstance(Activity from, Intent i){
        from.startActivity(i);
    }

    public static void createInstanceClearTop(Activity from, Class<?> to){
        Intent i = new Intent(from, to);
        // setFlags replaces all flags; CLEAR_TOP finishes activities above an existing instance of
        // the target in the task.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(i);
    }

    public static Object getExtraIntent(Activity from, String key){
        // Null is returned for missing extras, an empty bundle or an absent key.
        if(from.getIntent().getExtras() != null && !from.getIntent().getExtras().isEmpty()){
            return  from.getIntent().getExtras().get(key);
        }
        return null;
    }

}
