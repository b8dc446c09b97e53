/*
 * Drives the framework's android.content.pm.PackageParser through reflection to turn an APK file
 * into ActivityInfo, ServiceInfo, PackageInfo and ApplicationInfo objects. A caller builds a
 * parser with newPackageParser, parses a file with parsePackage, may read certificates with
 * collectCertificates and getSigningDetails, then passes the Package or its components to the
 * generate methods. Each method chooses the method signature that matches the running SDK level,
 * because the parser's parameter lists differ between releases. The generate methods supply a
 * default user state from PackageUserStateHelper, and PackageInfo also gets the gids the process's
 * package manager reports for its own package name.
 */
package hook.framework.pm;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

import com.zalretor.android.kernel.zygote.ProcessManager;
import com.zalretor.android.seele.user.UserId;
import reflect.ReflectionHelper;

public final class PackageParserHelper {

    /**
     * Any exception while looking up or invoking the constructor is printed and swallowed, leaving
     * null as the result, so callers must check for null before handing the parser to
     * parsePackage.
     */
    public static PackageParser newPackageParser(String apkPath) {
        PackageParser parser = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Class packageParserClass = ReflectionHelper.classForName("android.content.pm" +
                        ".PackageParser");
                // From Lollipop the constructor takes no arguments, so apkPath is not used on this
                // path and the file is supplied later to parsePackage.
                Constructor constructor = packageParserClass.getDeclaredConstructor();
                parser = (PackageParser) constructor.newInstance();
            } else {
                Class packageParserClass = ReflectionHelper.classForName("android.content.pm" +
                        ".PackageParser");
                // Older releases bind the parser to the APK path at construction, and this
                // constructor is made accessible before newInstance is called.
                Constructor constructor = packageParserClass.getDeclaredConstructor
                        (String.class);
                constructor.setAccessible(true);
                parser = (PackageParser) constructor.newInstance(apkPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parser;
    }

    /**
     * Picks the parsePackage overload by SDK level and returns the parsed Package. The parser is
     * typed Object, so it must be one built by newPackageParser on the same release for the chosen
     * signature to match.
     */
    public static PackageParser.Package parsePackage(Object parser, File file, int flags) {
        PackageParser.Package pkg;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pkg = (PackageParser.Package) ReflectionHelper.invokeMethod(
                    ReflectionHelper.classForName("android.content.pm.PackageParser"),
                    parser,
                    "parsePackage",
                    new Class[]{File.class, int.class},
                    new Object[]{file, flags});
        } else {

            // Before Lollipop the overload also takes a String, passed as null, and a
            // DisplayMetrics; a new default DisplayMetrics is built on each call.
            pkg = (PackageParser.Package) ReflectionHelper.invokeMethod(
                    ReflectionHelper.classForName("android.content.pm.PackageParser"),
                    parser,
                    "parsePackage",
                    new Class[]{File.class, String.class, DisplayMetrics.class, int.class},
                    new Object[]{file, null, new DisplayMetrics(), flags});
        }
        return pkg;
    }

    /**
     * From P the second parameter is a boolean, so any non-zero flags value becomes true and zero
     * becomes false; for example flags 0x40 passes true and flags 0 passes false. Earlier releases
     * receive the int flags unchanged.
     */
    public static void collectCertificates(Object parser, PackageParser.Package pkg, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ReflectionHelper.invokeMethod(
                    ReflectionHelper.classForName("android.content.pm.PackageParser"),
                    parser,
                    "collectCertificates",
                    new Class[]{PackageParser.Package.class, boolean.class},
                    new Object[]{pkg, flags != 0});
        } else {
            ReflectionHelper.invokeMethod(
                    ReflectionHelper.classForName("android.content.pm.PackageParser"),
                    parser,
                    "collectCertificates",
                    new Class[]{PackageParser.Package.class, int.class},
                    new Object[]{pkg, flags});
        }
    }

    /**
     * The field is read from PackageParser$Package, so a parsed Package must be passed. Below P
     * this returns null without reading anything.
     */
    public static PackageParser.SigningDetails getSigningDetails(Object pkg) {
        PackageParser.SigningDetails signingDetails = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Nested framework classes are named in binary form with a dollar sign, here and in
            // the generate methods below.
            signingDetails = (PackageParser.SigningDetails) ReflectionHelper.getFieldValue(
                    ReflectionHelper.classForName("android.content.pm.PackageParser$Package"),
                    pkg,
                    "mSigningDetails");
        }
        return signingDetails;
    }

    /**
     * Builds the parameter types and values per release: from JELLY_BEAN_MR1 the activity, flags,
     * a default user state and the current user id; on JELLY_BEAN the activity, flags, false, 1
     * and the user id; before that only the activity and flags. The cls and values arrays must
     * keep the same length and order, since the static method is looked up by exactly these types.
     */
    public static ActivityInfo generateActivityInfo(PackageParser.Activity activity, int flags) {
        Object[] values;
        Class[] cls;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On TIRAMISU and later this is FrameworkPackageUserState.DEFAULT, otherwise a new
            // PackageUserState, which matches the class getPackageUserStateClass places in cls.
            Object defaultState = PackageUserStateHelper.getPackageUserState();
            cls = new Class[]{
                    ReflectionHelper.classForName("android.content.pm.PackageParser$Activity"),
                    int.class,
                    PackageUserStateHelper.getPackageUserStateClass(),
                    int.class
            };
            // The user id from UserId.myUserId() goes last, filling the trailing int in cls.
            values = new Object[]{activity, flags, defaultState, UserId.myUserId()};

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            cls = new Class[]{
                    ReflectionHelper.classForName("android.content.pm.PackageParser$Activity"),
                    int.class,
                    boolean.class,
                    int.class,
                    int.class
            };
            // The JELLY_BEAN overload has a boolean and two ints after the flags; false, 1 and the
            // user id fill them in that order.
            values = new Object[]{activity, flags, false, 1, UserId.myUserId()};
        } else {

            cls = new Class[]{
                    ReflectionHelper.classForName("android.content.pm.PackageParser$Activity"),
                    int.class
            };
            values = new Object[]{activity, flags};
        }

        // The types in cls must equal the running framework's declaration of generateActivityInfo
        // for the lookup to find the method.
        return (ActivityInfo) ReflectionHelper.invokeStaticMethod(
                ReflectionHelper.classForName("android.content.pm.PackageParser"),
                "generateActivityInfo",
                cls,
                values
        );
    }

    /**
     * Mirrors generateActivityInfo for PackageParser$Service, with the same three argument layouts
     * chosen by the same SDK thresholds and the same user state and user id.
     */
    public static ServiceInfo generateServiceInfo(PackageParser.Service service, int flags) {
        Object[] values;
        Class[] cls;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Object defaultState = PackageUserStateHelper.getPackageUserState();
            cls = new Class[]{
                    ReflectionHelper.classForName("android.content.pm.PackageParser$Service"),
                    int.class,
                    PackageUserStateHelper.getPackageUserStateClass(),
                    int.class
            };
            values = new Object[]{service, flags, defaultState, UserId.myUserId()};

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            cls = new Class[]{
                    ReflectionHelper.classForName("android.content.pm.PackageParser$Service"),
                    int.class,
                    boolean.class,
                    int.class,
                    int.class
            };
            values = new Object[]{service, flags, false, 1, UserId.myUserId()};
        } else {

            cls = new Class[]{
                    ReflectionHelper.classForName("android.content.pm.PackageParser$Service"),
                    int.class
            };
            values = new Object[]{service, flags};
        }

        return (ServiceInfo) ReflectionHelper.invokeStaticMethod(
                ReflectionHelper.classForName("android.content.pm.PackageParser"),
                "generateServiceInfo",
                cls,
                values
        );
    }

    /**
     * Fetches gids first, then calls the static generatePackageInfo whose parameters fit the SDK
     * level; the set argument is passed as null in each branch that declares one, and both
     * timestamps are passed through unchanged.
     */
    public static PackageInfo generatePackageInfo(PackageParser.Package pkg,
                                                  int flags,
                                                  long firstInstallTime,
                                                  long lastUpdateTime) {
        int[] packageGids;
        try {
            // The gids are those that ProcessManager's package manager reports for
            // ProcessManager's own package name, not for pkg; if that name is not found the
            // exception is printed and null is returned before any parser call.
            packageGids = ProcessManager.getInstance()
                    .packageManager
                    .getPackageGids(ProcessManager.getInstance().packageName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Object defaultPackageUserState = null;
        // Stays null below JELLY_BEAN_MR1, where the JELLY_BEAN and oldest signatures take no user
        // state argument at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            defaultPackageUserState = PackageUserStateHelper.getPackageUserState();
        }
        PackageInfo packageInfo;
        // From M the sixth parameter is declared as java.util.Set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            packageInfo = (PackageInfo) ReflectionHelper.invokeStaticMethod(
                    ReflectionHelper.classForName("android.content.pm.PackageParser"),
                    "generatePackageInfo",
                    new Class[]{
                            ReflectionHelper.classForName("android.content.pm.PackageParser$Package"),
                            int[].class,
                            int.class,
                            long.class,
                            long.class,
                            Set.class,
                            PackageUserStateHelper.getPackageUserStateClass(),
                    },
                    new Object[]{pkg, packageGids, flags, firstInstallTime, lastUpdateTime,
                            null, defaultPackageUserState}
            );

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop up to M the call is first tried with android.util.ArraySet as the
            // declared set type.
            packageInfo = (PackageInfo) ReflectionHelper.invokeStaticMethod(
                    ReflectionHelper.classForName("android.content.pm.PackageParser"),
                    "generatePackageInfo",
                    new Class[]{
                            ReflectionHelper.classForName("android.content.pm.PackageParser$Package"),
                            int[].class,
                            int.class,
                            long.class,
                            long.class,
                            ReflectionHelper.classForName("android.util.ArraySet"),
                            PackageUserStateHelper.getPackageUserStateClass(),
                    },
                    new Object[]{pkg, packageGids, flags, firstInstallTime, lastUpdateTime,
                            null, defaultPackageUserState}
            );
            // On a null result the same call is repeated with HashSet as the set type; both
            // attempts pass null for the set, so only the method lookup differs between them.
            if (packageInfo == null) {
                packageInfo = (PackageInfo) ReflectionHelper.invokeStaticMethod(
                        ReflectionHelper.classForName("android.content.pm.PackageParser"),
                        "generatePackageInfo",
                        new Class[]{
                                ReflectionHelper.classForName("android.content.pm.PackageParser$Package"),
                                int[].class,
                                int.class,
                                long.class,
                                long.class,
                                HashSet.class,
                                PackageUserStateHelper.getPackageUserStateClass(),
                        },
                        new Object[]{pkg, packageGids, flags, firstInstallTime, lastUpdateTime,
                                null, defaultPackageUserState}
                );
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // JELLY_BEAN_MR1 up to Lollipop declares the set as HashSet and appends the default
            // user state.
            packageInfo = (PackageInfo) ReflectionHelper.invokeStaticMethod(
                    ReflectionHelper.classForName("android.content.pm.PackageParser"),
                    "generatePackageInfo",
                    new Class[]{
                            ReflectionHelper.classForName("android.content.pm.PackageParser$Package"),
                            int[].class,
                            int.class,
                            long.class,
                            long.class,
                            HashSet.class,
                            PackageUserStateHelper.getPackageUserStateClass(),
                    },
                    new Object[]{pkg, packageGids, flags, firstInstallTime, lastUpdateTime,
                            null, defaultPackageUserState}
            );

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // JELLY_BEAN has no user state parameter, so the argument list ends with the null set.
            packageInfo = (PackageInfo) ReflectionHelper.invokeStaticMethod(
                    ReflectionHelper.classForName("android.content.pm.PackageParser"),
                    "generatePackageInfo",
                    new Class[]{
                            ReflectionHelper.classForName("android.content.pm.PackageParser$Package"),
                            int[].class,
                            int.class,
                            long.class,
                            long.class,
                            HashSet.class,
                    },
                    new Object[]{pkg, packageGids, flags, firstInstallTime, lastUpdateTime,
                            null}
            );
        } else {
            // Before JELLY_BEAN only the package, gids, flags and both timestamps are passed.
            packageInfo = (PackageInfo) ReflectionHelper.invokeStaticMethod(
                    ReflectionHelper.classForName("android.content.pm.PackageParser"),
                    "generatePackageInfo",
                    new Class[]{
                            ReflectionHelper.classForName("android.content.pm.PackageParser$Package"),
                            int[].class,
                            int.class,
                            long.class,
                            long.class,
                    },
                    new Object[]{pkg, packageGids, flags, firstInstallTime, lastUpdateTime}
            );
        }
        return packageInfo;
    }

    /**
     * Calls generateApplicationInfo with the package, flags and default user state from
     * JELLY_BEAN_MR1, with flags, false and 1 on JELLY_BEAN, or with just the package and flags
     * before that. Unlike the activity and service variants, no user id is passed in any branch.
     */
    public static ApplicationInfo generateApplicationInfo(PackageParser.Package pkg, int flags) {
        ApplicationInfo applicationInfo = null;
        Object defaultPackageUserState = null;
        try {
            // Only the user state lookup sits inside the try, so an exception from
            // PackageUserStateHelper is printed and turns into a null result instead of
            // propagating.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // 17
                defaultPackageUserState = PackageUserStateHelper.getPackageUserState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // From TIRAMISU the declared user state type is FrameworkPackageUserState, as chosen by
        // getPackageUserStateClass, and it must match the value fetched above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applicationInfo = (ApplicationInfo) ReflectionHelper.invokeStaticMethod(
                    ReflectionHelper.classForName("android.content.pm.PackageParser"),
                    "generateApplicationInfo",
                    new Class[]{
                            ReflectionHelper.classForName("android.content.pm.PackageParser$Package"),
                            int.class,
                            PackageUserStateHelper.getPackageUserStateClass()
                    },
                    new Object[]{pkg, flags, defaultPackageUserState}
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            applicationInfo = (ApplicationInfo) ReflectionHelper.invokeStaticMethod(
                    ReflectionHelper.classForName("android.content.pm.PackageParser"),
                    "generateApplicationInfo",
                    new Class[]{
                            ReflectionHelper.classForName("android.content.pm.PackageParser$Package"),
                            int.class,
                            boolean.class,
                            int.class
                    },
                    new Object[]{pkg, flags, false, 1}
            );
        } else {
            applicationInfo = (ApplicationInfo) ReflectionHelper.invokeStaticMethod(
                    ReflectionHelper.classForName("android.content.pm.PackageParser"),
                    "generateApplicationInfo",
                    new Class[]{
                            ReflectionHelper.classForName("android.content.pm.PackageParser$Package"),
                            int.class
                    },
                    new Object[]{pkg, flags}
            );
        }
        return applicationInfo;
    }
}
