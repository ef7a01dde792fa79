/*
 * Holds one configuration record as plain fields with getters and setters, and groups related
 * settings into nested static classes: JsonConf for limits and flags, ConnectModesBean with its
 * ConfigsBean entries, AdCfgsBean with weighted AdSourceBean entries, and two update-style
 * records. Nothing is checked or computed on set. The only logic is in AdSourceBean, whose
 * getPlaceId trims the stored id and whose compareTo orders sources by weight, largest first.
 * Fields that are never set keep Java defaults or the initial values given here, so reading a
 * partly filled record returns zeros, false, null or those values instead of failing.
 */
package com.base.bean;

import java.util.List;

/**
 * Scalar settings sit directly on this class, while each nested section is held by reference.
 */
public class ConfigBean {

    private String vgfName;
    private int vgfInterval;
    private int vgfMaxConnTime;
    private long vgfMaxFlow;
    /**
     * Starts false, so isVgfLoadAd reports false until setVgfLoadAd is called.
     */
    private boolean vgfLoadAd = false;
    private String vgfPriorityCountry;
    private int vgfNavLimit;
    private boolean vgfConnShowAgent;
    private boolean vgfExtraAd;
    /**
     * These five references stay null until their setters run, so callers of the matching getters
     * must be ready for null.
     */
    private JsonConf jsonConf;
    private UpdateCfgsBean updateCfgs;
    private SubCfgsBean subCfgs;
    private List<ConnectModesBean> connectModes;
    private List<AdCfgsBean> adCfgs;
    private int vgfStartTime;

    public String getVgfName() {
        return vgfName;
    }

    public int getVgfInterval() {
        return vgfInterval;
    }

    public int getVgfMaxConnTime() {
        return vgfMaxConnTime;
    }

    /**
     * The primitive long field is autoboxed to Long on return, so the result is never null even
     * though the return type allows it.
     */
    public Long getVgfMaxFlow() {
        return vgfMaxFlow;
    }

    public String getVgfPriorityCountry() {
        return vgfPriorityCountry;
    }

    public int getVgfNavLimit() {
        return vgfNavLimit;
    }

    public boolean isVgfConnShowAgent() {
        return vgfConnShowAgent;
    }

    public boolean isVgfExtraAd() {
        return vgfExtraAd;
    }

    public JsonConf getJsonConf() {
        return jsonConf;
    }

    public UpdateCfgsBean getUpdateCfgs() {
        return updateCfgs;
    }

    public SubCfgsBean getSubCfgs() {
        return subCfgs;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes to it show up
     * in this record; the same holds for getAdCfgs.
     */
    public List<ConnectModesBean> getConnectModes() {
        return connectModes;
    }

    public List<AdCfgsBean> getAdCfgs() {
        return adCfgs;
    }

    public boolean isVgfLoadAd() {
        return vgfLoadAd;
    }

    public void setVgfName(String vgfName) {
        this.vgfName = vgfName;
    }

    public void setVgfInterval(int vgfInterval) {
        this.vgfInterval = vgfInterval;
    }

    public void setVgfMaxConnTime(int vgfMaxConnTime) {
        this.vgfMaxConnTime = vgfMaxConnTime;
    }

    public void setVgfMaxFlow(long vgfMaxFlow) {
        this.vgfMaxFlow = vgfMaxFlow;
    }

    public void setVgfLoadAd(boolean vgfLoadAd) {
        this.vgfLoadAd = vgfLoadAd;
    }

    public void setVgfPriorityCountry(String vgfPriorityCountry) {
        this.vgfPriorityCountry = vgfPriorityCountry;
    }

    public void setVgfNavLimit(int vgfNavLimit) {
        this.vgfNavLimit = vgfNavLimit;
    }

    public void setVgfConnShowAgent(boolean vgfConnShowAgent) {
        this.vgfConnShowAgent = vgfConnShowAgent;
    }

    public void setVgfExtraAd(boolean vgfExtraAd) {
        this.vgfExtraAd = vgfExtraAd;
    }

    public void setJsonConf(JsonConf jsonConf) {
        this.jsonConf = jsonConf;
    }

    public void setUpdateCfgs(UpdateCfgsBean updateCfgs) {
        this.updateCfgs = updateCfgs;
    }

    public void setSubCfgs(SubCfgsBean subCfgs) {
        this.subCfgs = subCfgs;
    }

    public void setConnectModes(List<ConnectModesBean> connectModes) {
        this.connectModes = connectModes;
    }

    public void setAdCfgs(List<AdCfgsBean> adCfgs) {
        this.adCfgs = adCfgs;
    }

    public int getVgfStartTime() {
        return vgfStartTime;
    }

    public void setVgfStartTime(int vgfStartTime) {
        this.vgfStartTime = vgfStartTime;
    }

    /**
     * fbAdRemove is the only field here that starts true; the other flags start false and every
     * counter starts at 0, so a record built without these values uses those settings.
     */
    public static class JsonConf {

        private boolean launchShowTips = false;
        private int fbAdScale;
        private int navShowLimit;
        private boolean fbAdRemove = true;
        private boolean showGuidePager = false;
        private int adShowLimit = 0;
        private int adClickLimit = 0;

        public int getFbAdScale() {
            return fbAdScale;
        }

        public int getNavShowLimit() {
            return navShowLimit;
        }

        public boolean isFbAdRemove() {
            return fbAdRemove;
        }

        public boolean isLaunchShowTips() {
            return launchShowTips;
        }

        public void setFbAdScale(int fbAdScale) {
            this.fbAdScale = fbAdScale;
        }

        public void setNavShowLimit(int navShowLimit) {
            this.navShowLimit = navShowLimit;
        }

        public void setFbAdRemove(boolean fbAdRemove) {
            this.fbAdRemove = fbAdRemove;
        }

        public void setLaunchShowTips(boolean launchShowTips) {
            this.launchShowTips = launchShowTips;
        }

        public int getAdShowLimit() {
            return adShowLimit;
        }

        public int getAdClickLimit() {
            return adClickLimit;
        }

        public boolean isShowGuidePager() {
            return showGuidePager;
        }

        public void setAdShowLimit(int adShowLimit) {
            this.adShowLimit = adShowLimit;
        }

        public void setAdClickLimit(int adClickLimit) {
            this.adClickLimit = adClickLimit;
        }

        public void setShowGuidePager(boolean showGuidePager) {
            this.showGuidePager = showGuidePager;
        }

        /**
         * Prints only fbAdScale, navShowLimit and fbAdRemove; launchShowTips, showGuidePager,
         * adShowLimit and adClickLimit never appear in the output.
         */
        @Override
        public String toString() {
            return "JsonConf{" +
                    "fbAdScale=" + fbAdScale +
                    ", navShowLimit=" + navShowLimit +
                    ", fbAdRemove=" + fbAdRemove +
                    '}';
        }
    }


    /**
     * Pairs an integer mode with a list of port, timeout and type entries.
     */
    public static class ConnectModesBean {

        private int mode;
        private List<ConfigsBean> configs;

        public int getMode() {
            return mode;
        }

        public List<ConfigsBean> getConfigs() {
            return configs;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setConfigs(List<ConfigsBean> configs) {
            this.configs = configs;
        }

        @Override
        public String toString() {
            // ConfigsBean defines no toString, so each entry in configs prints in the default
            // Object form of class name and hash.
            return "ConnectModesBean{" +
                    "mode=" + mode +
                    ", configs=" + configs +
                    '}';
        }

        public static class ConfigsBean {
            /**
             * Leaves port, timeout and type at 0, for filling through the setters.
             */
            public ConfigsBean() {
            }

            /**
             * Arguments come as port, type, timeout, which is not the field order port, timeout,
             * type; for example new ConfigsBean(443, 1, 5000) sets port 443, type 1 and timeout
             * 5000.
             */
            public ConfigsBean(int _port, int _type, int _timeout) {
                port = _port;
                timeout = _timeout;
                type = _type;
            }

            private int port;
            private int timeout;
            private int type;

            public int getPort() {
                return port;
            }

            public int getTimeout() {
                return timeout;
            }

            public int getType() {
                return type;
            }

            public void setPort(int port) {
                this.port = port;
            }

            public void setTimeout(int timeout) {
                this.timeout = timeout;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }

    /**
     * adSource is returned as stored and nothing here sorts it, so code that wants the heaviest
     * source first must sort the list itself, relying on AdSourceBean's natural order.
     */
    public static class AdCfgsBean {

        private boolean adSwitch;
        private String adPlace;
        private List<AdSourceBean> adSource;

        public boolean isAdSwitch() {
            return adSwitch;
        }

        public String getAdPlace() {
            return adPlace;
        }

        public List<AdSourceBean> getAdSource() {
            return adSource;
        }

        public void setAdSwitch(boolean adSwitch) {
            this.adSwitch = adSwitch;
        }

        public void setAdPlace(String adPlace) {
            this.adPlace = adPlace;
        }

        public void setAdSource(List<AdSourceBean> adSource) {
            this.adSource = adSource;
        }

        /**
         * Natural order is by weight only, so type, closeSize and placeId play no part in a sort.
         */
        public static class AdSourceBean implements Comparable<AdSourceBean> {

            private String type;
            private int closeSize;
            private int weight;
            /**
             * Kept exactly as set; surrounding whitespace is removed only when read through
             * getPlaceId.
             */
            private String placeId;

            public String getType() {
                return type;
            }

            public int getCloseSize() {
                return closeSize;
            }

            public int getWeight() {
                return weight;
            }

            /**
             * Trims leading and trailing whitespace on each read, so "  id1 " comes back as "id1",
             * and a null id is returned as null instead of throwing.
             */
            public String getPlaceId() {
                if (null != placeId) {
                    return placeId.trim();
                }

                return null;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setCloseSize(int closeSize) {
                this.closeSize = closeSize;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }

            public void setPlaceId(String placeId) {
                this.placeId = placeId;
            }

            @Override
            public int compareTo(AdSourceBean o) {
                //降序
                int sub = getWeight() - o.getWeight();
                // A positive difference means this weight is larger and maps to -1, so this source
                // sorts first: comparing weight 5 to 3 gives sub 2 and returns -1, comparing 3 to
                // 5 gives -2 and returns 1, and equal weights compare as 0.
                if (sub > 0) {
                    return -1;
                } else if (sub == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
    }

    /**
     * message and title start as empty strings, isforce false and version 1, so an unset record
     * reads as those values; packageName has no initial value and stays null until set.
     */
    public static class UpdateCfgsBean {

        private String message = "";
        private String title = "";
        private boolean isforce = false;
        private int version = 1;
        private String packageName;

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }

        public boolean isIsforce() {
            return isforce;
        }

        public int getVersion() {
            return version;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIsforce(boolean isforce) {
            this.isforce = isforce;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * Same fields and accessors as UpdateCfgsBean but without initial values: message, title and
     * packageName start null, isforce false and version 0, so code moving between the two must not
     * assume non-null strings here.
     */
    public static class SubCfgsBean {

        private String message;
        private String title;
        private boolean isforce;
        private int version;
        private String packageName;

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }

        public boolean isIsforce() {
            return isforce;
        }

        public int getVersion() {
            return version;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIsforce(boolean isforce) {
            this.isforce = isforce;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }
}
