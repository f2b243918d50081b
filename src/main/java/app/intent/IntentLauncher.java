/*
 * Builds Android intents and, in two of its methods, starts them. buildParams packs its string
 * arguments into a raw HashMap under fixed keys. launchActivityWithMap stores such a map in the
 * caller's bundle, while launchActivity writes single values into the bundle directly. Both launch
 * methods cast the context to Activity, start the target with FLAG_ACTIVITY_CLEAR_TOP and then
 * post this launcher on the bus from BusProvider. The three create methods only build and return
 * intents with different task flags, leaving the start to the caller.
 */
package app.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.login.BusProvider;
import com.zenmedex.model.Organization;

import java.util.HashMap;

public class IntentLauncher {
    /**
     * Null arguments are stored as null values, since HashMap accepts them, so readers of the map
     * must handle null for any key.
     */
    public static HashMap buildParams(String selectDataPosition,
                                      String NAME_INSTITUTE,
                                      String ORGANISATION_NAME,
                                      String ORGANISATION_COUNTRY_CODE,
                                      String ORGANISATION_LATITUDE,
                                      String ORGANISATION_LONGITUDE,
                                      String ORGANISATION_ZIP_CODE,
                                      String ORGANISATION_RADIUS,
                                      String USER_COUNTRY,
                                      String PHONE_COUNTRY,
                                      Organization org) {
        HashMap hashMap = new HashMap();
        hashMap.put("INSTITUTE_VALUE", selectDataPosition);
        hashMap.put("institute_name", NAME_INSTITUTE);
        hashMap.put("ORGANISATION_NAME", ORGANISATION_NAME);
        hashMap.put("ORGANISATION_COUNTRY_CODE", ORGANISATION_COUNTRY_CODE);
        hashMap.put("ORGANISATION_LATITUDE", ORGANISATION_LATITUDE);
        hashMap.put("ORGANISATION_LONGITUDE", ORGANISATION_LONGITUDE);
        hashMap.put("ORGANISATION_ZIP_CODE", ORGANISATION_ZIP_CODE);
        hashMap.put("ORGANISATION_RADIUS", ORGANISATION_RADIUS);
        hashMap.put("USER_COUNTRY_SHORT_NAME", USER_COUNTRY);
        hashMap.put("PHONE_COUNTRY_SHORT_NAME", PHONE_COUNTRY);
        // The organization entry is added only when org is non-null, so readers must expect that
        // key to be absent.
        if (org != null) {
            hashMap.put("ORGANISATION_MODEL", org.getStringObject());
        }

        return hashMap;
    }

    public void launchActivity(Context context, Class cls, Bundle bundle, String selectDataPosition, String NAME_INSTITUTE, Organization organization, String imagePath, String fromPic, Uri data) {
        // A context that is not an Activity throws ClassCastException here, before any intent is
        // built.
        Activity cont = (Activity) context;
        Intent intent = new Intent(cont, cls);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The caller's bundle is changed in place, and with a null bundle the new screen receives
        // no extras at all.
        if (bundle != null) {
            bundle.putString("CARD_NAME", NAME_INSTITUTE);
            bundle.putString("SELECT_DATA_POSITION", selectDataPosition);
            bundle.putParcelable("ORGANIZATION_MODEL", organization);
            bundle.putString("IMAGE_PATH", imagePath);
            bundle.putString("FROM_PIC", fromPic);
            intent.putExtras(bundle);
        }
        intent.setData(data);
        cont.startActivity(intent);
        // The post comes after startActivity returns, so subscribers hear of the launch once it
        // has been requested.
        BusProvider.getBus().post(this);
    }

    public Intent launchActivityWithMap(Context context, Class cls, Bundle bundle, HashMap hashMap, Uri data) {
        Activity cont = (Activity) context;
        Intent intent = new Intent(cont, cls);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            bundle.putSerializable("HASH_MAP_KEY", hashMap);
            intent.putExtras(bundle);
        }
        intent.setData(data);
        cont.startActivity(intent);
        BusProvider.getBus().post(this);
        // The returned intent has already been started, so starting it again would launch a second
        // screen.
        return intent;
    }

    public Intent createNewTaskIntent(Context context, Uri data, Class cls) {
        Intent intent = new Intent(context, cls);
        // NEW_TASK with CLEAR_TASK empties the existing task and makes cls its new root, and
        // nothing here casts the context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setData(data);
        return intent;
    }

    public Intent createSingleTopIntent(Context context, Uri data, Class cls) {
        Intent intent = new Intent(context, cls);

        // SINGLE_TOP reuses an instance already on top of the stack, delivering the intent to its
        // onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(data);
        return intent;
    }

    public Intent createClearTopIntent(Context context, Uri data, Class cls) {
        Intent intent = new Intent(context, cls);
        // CLEAR_TOP finishes every activity above an existing instance of cls.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(data);
        return intent;
    }
}
