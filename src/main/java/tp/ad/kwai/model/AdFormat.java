/*
 * Ad formats supported here; rewarded video is the only one.
 */
package tp.ad.kwai.model;

public enum AdFormat {
    REWARD  //激励视频
}
