/*
 * Reads and writes Firebase Realtime Database nodes at fatherPath/childPath and reports results
 * through RealtimeDBSaveListener and RealtimeDBQueryListener. The current-user methods use the
 * signed-in FirebaseUser's node users/<uid>, so they need a prior sign-in; the general methods
 * take both segments from the caller. Writes check the network and the arguments, then return
 * whether setValue was issued, and the real outcome arrives later. Reads fire once and deliver
 * either an instance of the given class or the raw snapshot value.
 */
package com.pelvodex.cardgame.data.firebase;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvodex.cardgame.utils.DLog;
import com.pelvodex.cardgame.utils.SystemUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class RealtimeDB {
    /**
     * 向/users目录 写入当前用户的数据, childPath 使用当前用户的uid
     */
    public static boolean writeCurrentUserConfigs(@NonNull Object value, @NonNull RealtimeDBSaveListener listener) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user there is no uid for the users node, so the write fails at once;
        // logging happens only when DLog.isDebug() is true.
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            if (DLog.isDebug()) {
                DLog.e("Firebase writeCurrentUserConfigs error, user not sign in");
            }
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }
        // For uid abc123 this writes to users/abc123 and replaces whatever value is stored there.
        return writeConfigs("users", user.getUid(), value, listener);
    }

    /**
     * 获取当前用户的信息，适用于存放在 /users目录 数据的获取
     */
    public static <T> void getCurrentUserConfigs(@NonNull Class<T> configsEntity, @NonNull RealtimeDBQueryListener listener) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // 202 is the code for "no signed-in user" in both current-user read variants.
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            if (listener != null) {
                listener.queryFailed(202, "current user not sign in");
            }
            return;
        }
        getConfigs("users", user.getUid(), configsEntity, listener);
    }

    /**
     * 获取当前用户的信息，适用于存放在 /users目录 数据的获取
     */
    public static <T> void getCurrentUserConfigs(@NonNull RealtimeDBQueryListener listener) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            if (listener != null) {
                listener.queryFailed(202, "current user not sign in");
            }
            return;
        }
        getConfigs("users", user.getUid(), listener);
    }

    /**
     * 向 创建目录 写入数据
     *
     * @param fatherPath 父目录，将在数据库中创建此目录
     * @param childPath  子目录，将在数据库中创建此目录
     * @param value      data 一般是key-value
     */
    public static boolean writeConfigs(@NonNull String fatherPath, @NonNull String childPath, @NonNull Object value, @NonNull RealtimeDBSaveListener listener) {
        // Checked first, so an offline write never reaches setValue and returns false at once.
        if (!SystemUtils.isNetworkAvailable()) {
            if (DLog.isDebug()) {
                DLog.e("Firebase writeConfigs error, network is unavailable");
            }
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }
        // Empty path segments or a null value also fail synchronously, so this method always
        // writes a child node and never the parent node itself.
        if (TextUtils.isEmpty(fatherPath) || TextUtils.isEmpty(childPath) || value == null) {
            if (DLog.isDebug()) {
                DLog.e("Firebase writeConfigs error, method params is null");
            }
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }
        try {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference(fatherPath);
            // setValue is asynchronous: the listener hears the result in onComplete, while this
            // method returns true as soon as the write is issued.
            myRef.child(childPath).setValue(value)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                if (listener != null) {
                                    listener.onComplete();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailed();
                                }
                            }
                        }
                    });
            return true;
        } catch (Exception e) {
            DLog.e(e);
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }
    }

    /**
     * 获取数据
     */
    public static <T> void getConfigs(@NonNull String fatherPath, @NonNull String childPath, @NonNull Class<T> configsEntity, @NonNull RealtimeDBQueryListener listener) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(fatherPath);
        // addListenerForSingleValueEvent fires once and then detaches, so nothing needs removing
        // later; an absent node arrives as a snapshot whose value is null.
        myRef.child(childPath).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // Conversion to configsEntity can throw when the stored data does not fit the
                    // class; that is reported as 204 with the exception message.
                    T data = dataSnapshot.getValue(configsEntity);
                    if (listener != null) {
                        listener.queryComplete(data);
                    }
                } catch (Exception e) {
                    DLog.e(e);
                    if (listener != null) {
                        listener.queryFailed(204, e.getMessage());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (listener != null) {
                    // Cancellation, such as a permission failure, passes the DatabaseError code
                    // and message through unchanged.
                    listener.queryFailed(databaseError.getCode(), databaseError.getMessage());
                }
            }
        });
    }

    /**
     * 获取数据
     */
    public static void getConfigs(@NonNull String fatherPath, @NonNull String childPath, @NonNull RealtimeDBQueryListener listener) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(fatherPath);
        myRef.child(childPath).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // The value is whatever the snapshot holds, such as a Map for a node with
                    // children or null for an absent node.
                    Object data = dataSnapshot.getValue();
                    if (listener != null) {
                        listener.queryComplete(data);
                    }
                } catch (Exception e) {
                    DLog.e(e);
                    if (listener != null) {
                        listener.queryFailed(204, e.getMessage());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (listener != null) {
                    listener.queryFailed(databaseError.getCode(), databaseError.getMessage());
                }
            }
        });
    }
}
