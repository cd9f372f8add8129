/*
 * Checks how MusicAuthInfo turns a requested playback quality into a charge type for listening and
 * for downloading, and how it prints each list. A shared fixture fills both lists, then each test
 * compares a lookup's result with the charge expected at a given position. The empty case uses a
 * fresh instance instead.
 */
package cn.zenrevik.unkeep.vip.bean;

import static org.junit.Assert.assertEquals;

import cn.zenrevik.service.DownloadProxy.Quality;
import cn.zenrevik.unkeep.vip.charge.MusicChargeConstant.AuthType;
import cn.zenrevik.unkeep.vip.charge.MusicChargeConstant.MusicChargeType;
import cn.zenrevik.unkeep.vip.charge.MusicChargeConstant.MusicQualityType;

import org.junit.Test;

public class MusicAuthInfoTest {

    /**
     * Entries are added in rising quality order, three for listening (FREE, VIP, SONG) and two for
     * downloading (VIP, ALBUM); the by-position expectations below depend on that order.
     */
    private static MusicAuthInfo threeListenTwoDownload() {
        MusicAuthInfo info = new MusicAuthInfo();
        info.addListenAuthInfo(new ListenAuthInfo(MusicQualityType.FLUENT, MusicChargeType.FREE));
        info.addListenAuthInfo(new ListenAuthInfo(MusicQualityType.HIGH, MusicChargeType.VIP));
        info.addListenAuthInfo(new ListenAuthInfo(MusicQualityType.LOSSLESS, MusicChargeType.SONG));
        info.addDownloadAuthInfo(new DownloadAuthInfo(MusicQualityType.FLUENT, MusicChargeType.VIP));
        info.addDownloadAuthInfo(new DownloadAuthInfo(MusicQualityType.HIGH, MusicChargeType.ALBUM));
        return info;
    }

    @Test
    public void listenLookupMatchesQualityThenFallsBackByLevel() {
        MusicAuthInfo info = threeListenTwoDownload();
        // Both lookup forms are checked, the bare charge type and the chargeType field of the
        // result, so they must agree.
        assertEquals(MusicChargeType.VIP, info.getListenMusicCharType(Quality.Q_HIGH));
        assertEquals(MusicChargeType.VIP, info.getListenMusicAuthResult(Quality.Q_HIGH).chargeType);
        // level 3 (PERFECT) is not listed: above 2 takes the last entry
        assertEquals(MusicChargeType.SONG, info.getListenMusicCharType(Quality.Q_PERFECT));
        // Q_LOSSLESS is capped at the list size, 3, so it too falls back to the last entry
        assertEquals(MusicChargeType.SONG, info.getListenMusicAuthResult(Quality.Q_LOSSLESS).chargeType);
        // level 1 (LOW) is not listed: 2 or below takes the first entry
        assertEquals(MusicChargeType.FREE, info.getListenMusicCharType(Quality.Q_LOW));
    }

    @Test
    public void downloadLookupTakesTheLastEntry() {
        MusicAuthInfo info = threeListenTwoDownload();
        // Q_FLUENT matches the FLUENT download entry (VIP), yet ALBUM from the last entry is
        // expected.
        assertEquals(MusicChargeType.ALBUM, info.getDownloadMusicCharType(Quality.Q_FLUENT));
        assertEquals(MusicChargeType.ALBUM, info.getDownloadMusicAuthResult(Quality.Q_LOSSLESS).chargeType);
    }

    @Test
    public void emptyListsAreFree() {
        MusicAuthInfo info = new MusicAuthInfo();
        // With no entries, every lookup is expected to give FREE rather than fail.
        assertEquals(MusicChargeType.FREE, info.getListenMusicAuthResult(Quality.Q_HIGH).chargeType);
        assertEquals(MusicChargeType.FREE, info.getListenMusicCharType(Quality.Q_HIGH));
        assertEquals(MusicChargeType.FREE, info.getDownloadMusicAuthResult(Quality.Q_HIGH).chargeType);
        assertEquals(MusicChargeType.FREE, info.getDownloadMusicCharType(Quality.Q_HIGH));
    }

    @Test
    public void toStringPerAuthType() {
        MusicAuthInfo info = threeListenTwoDownload();
        // Expected format is QUALITY:CHARGE pairs in insertion order, comma-separated in brackets;
        // the AuthType picks which list is printed.
        assertEquals("[FLUENT:FREE, HIGH:VIP, LOSSLESS:SONG]", info.toString(AuthType.PLAY));
        assertEquals("[FLUENT:VIP, HIGH:ALBUM]", info.toString(AuthType.DOWNLOAD));
    }
}
