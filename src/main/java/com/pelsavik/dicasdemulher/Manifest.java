package com.pelsavik.dicasdemulher;

/** Permission stuff for the Google Cloud Messaging. */
public final class Manifest
{
    public static final class permission
    {


        /**
         * The permission name is the app package followed by ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE = "com.pelsavik.dicasdemulher.permission.C2D_MESSAGE";
    }
}
