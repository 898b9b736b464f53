package com.velronia.dualmatch3.resources;

public final class R {

    public static final class drawable {

        public static final int dualmatch3 = 2130837531;
        public static final int octopus = 2130837535;
    }

    public static final class string {

        public static final int app_name = 2130903066;
    }
}
