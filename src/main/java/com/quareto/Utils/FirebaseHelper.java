/*
 * Connects the Firebase Realtime Database to Unity through one shared instance. writeNewUser
 * stores a User under users/<id>, and getUser watches one user's record and reports restore
 * results to Unity. Each reply is a PL_IAP:PL_Restore message: status 0 with the stored Data2, 1
 * when no record exists, or 2 when the read is cancelled. The listener and the watched reference
 * are shared state, so only the id from the most recent getUser call stays watched.
 */
package com.quareto.Utils;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quareto.Bean.User;
import com.unity3d.player.UnityPlayer;

public class FirebaseHelper {
    private static FirebaseHelper mHelper =new FirebaseHelper();
    private final String TAG = "Firebase";
    private FirebaseHelper(){
    }
    public static FirebaseHelper getIntance(){
        return mHelper;
    }
    public void writeNewUser(String userId, String data1, String data2) {
        User user = new User(data1, data2);
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("users");
        // setValue replaces whatever is already stored at that id's node with this user's two
        // fields.
        myRef.child(userId).setValue(user);
    }
    private ValueEventListener userListener;
    private DatabaseReference userRef;
    public void getUser(String userId) {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("users").child(userId);
        // The listener is built once and reused for every id; it holds no path of its own, so the
        // same object can move between records.
        if (userListener == null){
            userListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Log.d(TAG, "ValueEventListener onDataChange is: " + dataSnapshot.getChildrenCount());
                    try
                    {
                        User user = dataSnapshot.getValue(User.class);
                        // A missing record yields a null user: nothing to restore.
                        String jsonData  = user == null ? "PL_IAP:PL_Restore,1" : "PL_IAP:PL_Restore,0," + user.Data2;
                        CallUnity("CallBack",jsonData);
                    }
                    catch (Exception e){
                        // A failure while reading the snapshot is only logged, so Unity gets no
                        // restore callback for that change.
                        Log.d(TAG, "ValueEventListener Error" + e);

                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    CallUnity("CallBack", "PL_IAP:PL_Restore,2");
                }
            };
        }
        // Removing it from the previous id's path before adding keeps it from being attached twice,
        // and from restoring an earlier id's changes.
        if (userRef != null) {
            userRef.removeEventListener(userListener);
        }
        userRef = myRef;
        // A value listener fires with the current data and again on every later change, so Unity
        // can receive several restore callbacks for one call.
        myRef.addValueEventListener(userListener);
    }
    public void CallUnity(String functionName, String message){
        // Every message goes to the SDKCallback method of the SDKHelper object in the Unity scene.
        UnityPlayer.UnitySendMessage("SDKHelper", "SDKCallback", message);
    }
}
