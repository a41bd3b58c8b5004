/*
 * Singleton that writes a User under users/<deviceId> and listens to that node, turning each value
 * it receives into a restore message for Unity. getUser builds one shared listener and moves it
 * from the previously watched reference to the new one, so only the latest device ID is observed.
 * Result codes go out as 0 with Data2 when a user exists, 1 when the node is empty, and 2 when the
 * read is cancelled.
 */
package com.android.Utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.Bean.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.unity3d.player.UnityPlayer;

public class FirebaseHelper {

    private final String TAG ="Firebase";
    private ValueEventListener userListener;
    private DatabaseReference userRef;
    /**
     * Created eagerly when the class loads, so getIntance never returns null.
     */
    private static FirebaseHelper mHelper = new FirebaseHelper();
    private FirebaseHelper(){
    }
    public static FirebaseHelper getIntance(){
        return mHelper;
    }

    /**
     * setValue replaces whatever was stored under this device ID with the two new values.
     */
    public void writeNewUser(String deviceId, String Data1,String Data2) {
        User user = new User(Data1,Data2);
        FirebaseDatabase.getInstance().getReference("users")
                .child(deviceId).setValue(user);
    }
    public void getUser(String deviceId) {
        DatabaseReference userRef=FirebaseDatabase.getInstance().getReference("users")
                .child(deviceId);
        // Built once and reused for every device ID, which is what allows it to be detached from
        // the old reference below.
        if(userListener==null){
            userListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Log.d(TAG,"ValueEventListener onDataChange is: "+snapshot.getChildrenCount());
                    try{
                        // If the node does not exist, user is null: nothing to restore.
                        User user= snapshot.getValue(User.class);
                        // With Data2 "abc" the message is "PL_IAP:PL_Restore,0,abc"; a missing
                        // node gives "PL_IAP:PL_Restore,1".
                        String message =user==null?"PL_IAP:PL_Restore,1":"PL_IAP:PL_Restore"+","+0+","+user.Data2;
                        CallUnity("CallBack",message);

                    }catch (Exception ex){
                        Log.d(TAG,"ValueEventListener Error"+ex);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // Code 2 tells Unity the read was denied or aborted rather than found empty.
                    CallUnity("CallBack","PL_IAP:PL_Restore,2");
                }
            };
        }
        // Removing it from the previous deviceId's path first keeps the shared listener from being
        // attached twice, which would send each update twice, and from restoring another device's.
        if(this.userRef!=null){
            this.userRef.removeEventListener(userListener);
        }
        // Remembered so the next call can detach the listener from this path.
        this.userRef=userRef;
        userRef.addValueEventListener(userListener);
    }

    public void CallUnity(String funName,String message){
        // UnitySendMessage calls the SDKCallback method on the Unity GameObject named SDKHelper
        // with message as its argument.
        UnityPlayer.UnitySendMessage("SDKHelper",
                "SDKCallback",
                message);
    }
}
