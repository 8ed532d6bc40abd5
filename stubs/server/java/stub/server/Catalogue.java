// Stand-in for the app's backend (not the real service): builds the pages, search results,
// playlists, EPG and feed pages of the stand-in server from the small catalogue in catalogue.json.
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stub.server.Json.arr;
import static stub.server.Json.obj;
import static stub.server.Json.of;
import static stub.server.Json.str;

final class Catalogue {
    /** Clip segments and their length in seconds, as made by ffmpeg into data/media. */
    static final int SEGMENTS = 3, SEGMENT_SECONDS = 2;
    /** The public web address of the pages (what the app's routing matches and shares). */
    static final String WEB = "https://www.tvportal.example";

    private final String base;
    private final Map<String, Object> data;
    private final Map<String, Map<String, Object>> shows = new LinkedHashMap<>();
    /** Episode vcm id → episode; each episode knows its show, season number and place. */
    private final Map<String, Map<String, Object>> episodes = new LinkedHashMap<>();

    Catalogue(String base, Map<String, Object> data) {
        this.base = base;
        this.data = data;
        for (Object s : arr(data.get("shows"))) {
            Map<String, Object> show = obj(s);
            shows.put(str(show.get("id")), show);
            List<Object> seasons = arr(show.get("seasons"));
            for (int n = 0; n < seasons.size(); n++) {
                for (String kind : new String[]{"episodes", "specials"}) {
                    List<Object> eps = arr(obj(seasons.get(n)).get(kind));
                    for (int e = 0; e < eps.size(); e++) {
                        Map<String, Object> ep = obj(eps.get(e));
                        ep.put("show", show.get("id"));
                        ep.put("season", n + 1);
                        ep.put("number", e + 1);
                        ep.put("special", kind.equals("specials"));
                        episodes.put(str(ep.get("vcmId")), ep);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- pages

    /** The page at a path below baseUrl, or null when there is none. */
    Map<String, Object> page(String path, long now) {
        String[] p = path.replaceAll("^/+", "").split("/");
        switch (p[0]) {
            case "hp": return home(now);
            case "index": return indexMenu(now);
            case "genre": return p.length > 1 ? genre(p[1], now) : null;
            case "search": return search(p.length > 1 ? path.substring(path.indexOf("/search/") + 8) : "", now);
            case "program": return p.length > 1 && shows.containsKey(p[1]) ? showPage(shows.get(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 0, null, now) : null;
            case "player": return p.length > 2 && episodes.containsKey(p[2]) ? playerPage(episodes.get(p[2]), now) : null;
            case "episodes": return p.length > 1 && shows.containsKey(p[1]) ? allEpisodes(shows.get(p[1]), now) : null;
            case "live": return livePage(now);
            default: return null;
        }
    }

    private Map<String, Object> pageHead(String pageUrl, String pageType, String vcmId, String channelId, String channelName, String sch, long now) {
        Map<String, Object> page = of("pageUrl", pageUrl, "pageType", pageType, "vcmId", vcmId, "channelId", channelId,
                "channelName", channelName, "sch", sch, "lastUpdate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date(now)),
                "timestamp", now, "friendlyUrl", WEB + pageUrl, "mako_ref_comp", pageType, "preload", true);
        page.put("makoCatDFP", of("iu", "/1000/app/" + sch, "cust_params", of("section", sch, "page", pageType)));
        page.put("domoPageView", of("page_url", WEB + pageUrl, "item_id", vcmId, "channel_id", channelId,
                "content_type", pageType, "channel_depth", pageUrl.split("/").length - 1));
        return page;
    }

    private Map<String, Object> home(long now) {
        Map<String, Object> home = obj(data.get("home"));
        Map<String, Object> page = pageHead("/hp", "homepage", "hp", "hp", "ראשי", "homepage", now);
        page.put("publishtimestamp", now);
        page.put("promoActivity", of("pageUrl", base + "/promo/main"));
        List<Object> heroes = new ArrayList<>();
        for (Object id : arr(home.get("mainPromotion"))) heroes.add(heroItem(shows.get(str(id))));
        page.put("mainPromotion", of("componentLayout", "bigItem", "pid", "main", "orderingTitle", "", "orderingLocation", 0, "items", heroes));
        List<Object> components = new ArrayList<>();
        List<Object> rows = arr(home.get("rows"));
        for (int r = 0; r < rows.size(); r++) {
            Map<String, Object> row = obj(rows.get(r));
            String layout = str(row.get("layout"));
            List<Object> items = new ArrayList<>();
            for (Object vcm : arr(row.get("episodes"))) items.add(episodeItem(episodes.get(str(vcm))));
            for (Object id : arr(row.get("shows"))) items.add(showItem(shows.get(str(id))));
            for (Object l : arr(row.get("links"))) {
                Map<String, Object> link = obj(l);
                String name = "button-" + items.size();
                items.add(of("itemVcmId", name, "title", link.get("title"), "pic", img(name), "pageUrl", str(link.get("pageUrl")).replace("{{base}}", base),
                        "domoClick", Json.write(of("item_id", name, "content_type", "button"))));
            }
            for (int i = 0; i < items.size(); i++) obj(items.get(i)).put("teaserLocation", i + 1);
            Map<String, Object> c = of("componentLayout", layout, "pid", layout + "-" + (r + 1), "orderingTitle", row.get("title"),
                    "orderingLocation", r + 1, "items", items);
            if (layout.equals("promoActivity")) c.put("pageUrl", base + "/promo/component");
            components.add(c);
        }
        page.put("components", components);
        return page;
    }

    private Map<String, Object> indexMenu(long now) {
        Map<String, Object> page = pageHead("/index", "index", "index", "index", "חיפוש", "search", now);
        List<Object> menu = new ArrayList<>();
        for (Object g : arr(data.get("genres"))) {
            Map<String, Object> genre = obj(g);
            menu.add(of("title", genre.get("title"), "pageType", "genre", "mako_ref_comp", "genre_menu", "pageUrl", "/genre/" + genre.get("id"),
                    "domoClick", Json.write(of("item_id", genre.get("id"), "content_type", "genre"))));
        }
        page.put("menuItems", menu);
        return page;
    }

    private Map<String, Object> genre(String id, long now) {
        String title = id;
        for (Object g : arr(data.get("genres"))) if (obj(g).get("id").equals(id)) title = str(obj(g).get("title"));
        Map<String, Object> page = pageHead("/genre/" + id, "genre", id, id, title, "search", now);
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> show : shows.values())
            if (arr(show.get("genres")).contains(id)) items.add(showItem(show));
        page.put("items", items);
        return page;
    }

    /** Shows and episodes whose title, description or genre holds the query, case and spaces aside. */
    private Map<String, Object> search(String query, long now) {
        Map<String, Object> page = pageHead("/search/" + query, "search", "search", "search", "חיפוש", "search", now);
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<Object> programs = new ArrayList<>(), cards = new ArrayList<>();
        if (!q.isEmpty()) {
            for (Map<String, Object> show : shows.values()) {
                StringBuilder text = new StringBuilder(str(show.get("title")) + " " + show.get("description"));
                for (Object g : arr(data.get("genres")))
                    if (arr(show.get("genres")).contains(obj(g).get("id"))) text.append(' ').append(obj(g).get("title"));
                if (text.toString().toLowerCase(Locale.ROOT).contains(q)) programs.add(showItem(show));
            }
            for (Map<String, Object> ep : episodes.values())
                if ((ep.get("title") + " " + ep.get("description")).toLowerCase(Locale.ROOT).contains(q)) cards.add(episodeItem(ep));
        }
        List<Object> result = new ArrayList<>();
        if (!programs.isEmpty())
            result.add(of("componentLayout", "program", "orderingTitle", "תוכניות", "mako_ref_comp", "search_programs", "orderingLocation", 1, "items", programs));
        if (!cards.isEmpty())
            result.add(of("componentLayout", "cards", "orderingTitle", "פרקים", "mako_ref_comp", "search_episodes", "orderingLocation", result.size() + 1, "items", cards));
        page.put("result", result);
        return page;
    }

    /** A show's page for one season (1-based; 0 = the last season), or a player page when episode is set. */
    private Map<String, Object> showPage(Map<String, Object> show, int seasonNo, Map<String, Object> episode, long now) {
        String id = str(show.get("id"));
        List<Object> seasons = arr(show.get("seasons"));
        if (seasonNo <= 0 || seasonNo > seasons.size()) seasonNo = seasons.size();
        String url = episode != null ? "/player/" + id + "/" + episode.get("vcmId") : "/program/" + id + (seasonNo > 0 ? "/" + seasonNo : "");
        Map<String, Object> page = pageHead(url, episode != null ? "player" : "program", episode != null ? str(episode.get("vcmId")) : str(show.get("vcmId")),
                channelId(show), str(show.get("title")), id, now);
        List<Object> menu = new ArrayList<>();
        if (seasonNo > 0) {
            Map<String, Object> season = obj(seasons.get(seasonNo - 1));
            List<Object> eps = new ArrayList<>(), specials = new ArrayList<>();
            for (Object e : arr(season.get("episodes"))) eps.add(episodeItem(obj(e)));
            for (Object e : arr(season.get("specials"))) specials.add(episodeItem(obj(e)));
            menu.add(menuItem("allEpisodes", "פרקים מלאים", show, eps));
            if (!specials.isEmpty()) menu.add(menuItem("specialEpisodes", "קטעים נבחרים", show, specials));
            if (episode == null) episode = obj(arr(season.get("episodes")).get(0));
        }
        Map<String, Object> credits = menuItem("credits", "קרדיטים", show, null);
        credits.put("credits", Json.copy(show.get("credits")));
        menu.add(credits);
        page.put("menu", menu);
        Map<String, Object> hero = of("title", show.get("title"), "subtitle", extraInfo(show), "description", show.get("description"),
                "extraInfo", extraInfo(show), "logo", img(id + "-logo"), "pic", img(id + "-hero"), "buttonText", "לצפייה", "showPlayButton", episode != null);
        if (episode != null) {
            Map<String, Object> vod = episodeItem(episode);
            page.put("vod", vod);
            page.put("historyObject", historyObject(vod));
            if (page.get("pageType").equals("player")) {
                hero.put("title", episode.get("title"));
                hero.put("subtitle", show.get("title"));
                hero.put("description", episode.get("description"));
                hero.put("extraInfo", vod.get("extraInfo"));
            }
        }
        page.put("hero", hero);
        List<Object> seasonList = new ArrayList<>();
        for (int n = 1; n <= seasons.size(); n++)
            seasonList.add(of("seasonTitle", obj(seasons.get(n - 1)).get("title"), "current", n == seasonNo, "pageUrl", "/program/" + id + "/" + n,
                    "domoClick", Json.write(of("item_id", show.get("vcmId"), "season", n))));
        page.put("seasons", seasonList);
        return page;
    }

    private Map<String, Object> playerPage(Map<String, Object> episode, long now) {
        Map<String, Object> show = shows.get(str(episode.get("show")));
        return showPage(show, (Integer) episode.get("season"), episode, now);
    }

    private Map<String, Object> allEpisodes(Map<String, Object> show, long now) {
        String id = str(show.get("id"));
        Map<String, Object> page = pageHead("/episodes/" + id, "allEpisodes", str(show.get("vcmId")), channelId(show), str(show.get("title")), id, now);
        List<Object> seasons = arr(show.get("seasons")), out = new ArrayList<>();
        for (int n = 1; n <= seasons.size(); n++) {
            Map<String, Object> season = obj(seasons.get(n - 1));
            List<Object> vods = new ArrayList<>();
            for (Object e : arr(season.get("episodes"))) vods.add(episodeItem(obj(e)));
            out.add(of("seasonTitle", season.get("title"), "current", n == seasons.size(), "pageUrl", "/program/" + id + "/" + n,
                    "channelId", channelId(show), "sch", id, "channelName", show.get("title"),
                    "domoPageView", of("is_blocked_content", of("israel", !Boolean.TRUE.equals(show.get("aIL")), "international", !Boolean.TRUE.equals(show.get("aINT"))),
                            "page_url", WEB + "/program/" + id + "/" + n),
                    "vods", vods));
        }
        page.put("showSeasons", seasons.size() > 1);
        page.put("seasons", out);
        return page;
    }

    private Map<String, Object> livePage(long now) {
        Map<String, Object> live = obj(data.get("live"));
        Map<String, Object> page = pageHead("/live/main", "live", str(live.get("vcmId")), str(live.get("channelId")), str(live.get("title")), "live", now);
        Map<String, Object> current = epgProgram(now, 0);
        page.put("vod", of("itemVcmId", live.get("vcmId"), "title", live.get("title"), "pic", img("live"), "pageUrl", "/live/main",
                "channelId", live.get("channelId"), "galleryChannelId", live.get("galleryChannelId"), "programName", current.get("programName"),
                "isLive", true, "aIL", true, "aINT", true, "domoClick", Json.write(of("item_id", live.get("vcmId"), "content_type", "live")),
                "domoPlay", of("item_id", live.get("vcmId"), "content_type", "live")));
        page.put("hero", of("title", current.get("programName"), "subtitle", live.get("title"), "pic", img("live")));
        return page;
    }

    // ---------------------------------------------------------------- items

    private String img(String name) { return base + "/img/" + name + ".png"; }

    private String channelId(Map<String, Object> show) { return "ch-" + show.get("id"); }

    private String extraInfo(Map<String, Object> show) {
        StringBuilder b = new StringBuilder();
        for (Object g : arr(data.get("genres")))
            if (arr(show.get("genres")).contains(obj(g).get("id"))) b.append(obj(g).get("title")).append('@');
        return b.append(show.get("year")).toString();
    }

    private Map<String, Object> showItem(Map<String, Object> show) {
        String id = str(show.get("id"));
        return of("itemVcmId", show.get("vcmId"), "title", show.get("title"), "pic", img(id), "pageUrl", "/program/" + id,
                "channelId", channelId(show), "programId", id, "programName", show.get("title"), "sch", id, "extraInfo", extraInfo(show),
                "caption", "", "subtitle", show.get("description"), "logo", img(id + "-logo"), "aIL", show.get("aIL"), "aINT", show.get("aINT"),
                "isLive", false, "domoClick", Json.write(of("item_id", show.get("vcmId"), "channel_id", channelId(show), "content_type", "program")));
    }

    private Map<String, Object> heroItem(Map<String, Object> show) {
        Map<String, Object> item = showItem(show);
        List<Object> seasons = arr(show.get("seasons"));
        Map<String, Object> teaser = obj(arr(obj(seasons.get(seasons.size() - 1)).get("episodes")).get(0));
        item.put("hero", of("title", show.get("title"), "subtitle", extraInfo(show), "description", show.get("description"), "logo", img(show.get("id") + "-logo"),
                "buttonText", "לצפייה", "showPlayButton", true, "pic", img(show.get("id") + "-hero"),
                "playVideoInTeaser", of("videoVcmId", teaser.get("vcmId"), "videoChannelId", channelId(show), "videoGalleryChannelId", gallery(teaser),
                        "isLive", false, "domoPlay", of("item_id", teaser.get("vcmId"), "content_type", "teaser"))));
        return item;
    }

    private String gallery(Map<String, Object> ep) { return "gal-" + ep.get("show") + "-" + ep.get("season"); }

    private Map<String, Object> episodeItem(Map<String, Object> ep) {
        Map<String, Object> show = shows.get(str(ep.get("show")));
        String vcm = str(ep.get("vcmId"));
        String info = ep.get("special").equals(true) ? "עונה " + ep.get("season") + "@קטע " + ep.get("number")
                : "עונה " + ep.get("season") + "@פרק " + ep.get("number");
        return of("itemVcmId", vcm, "title", ep.get("title"), "pic", img(vcm), "pageUrl", "/player/" + show.get("id") + "/" + vcm,
                "channelId", channelId(show), "galleryChannelId", gallery(ep), "programId", show.get("id"), "programName", show.get("title"),
                "sch", show.get("id"), "extraInfo", info, "caption", show.get("title"), "subtitle", ep.get("description"),
                "duration", String.format("00:%02d", SEGMENTS * SEGMENT_SECONDS), "aIL", show.get("aIL"), "aINT", show.get("aINT"), "isLive", false,
                "domoClick", Json.write(of("item_id", vcm, "channel_id", channelId(show), "content_type", "vod")),
                "domoPlay", of("item_id", vcm, "channel_id", channelId(show), "content_type", "vod"));
    }

    private Map<String, Object> menuItem(String id, String text, Map<String, Object> show, List<Object> vods) {
        Map<String, Object> m = of("id", id, "buttonText", text, "makoRefComp", id, "vcmid", show.get("vcmId"), "channelId", channelId(show),
                "pageUrl", "/program/" + show.get("id"), "domoClick", Json.write(of("item_id", show.get("vcmId"), "tab", id)));
        if (vods != null) m.put("vods", vods);
        return m;
    }

    /** What the app stores as watched: the item as the history row shows it. */
    private Map<String, Object> historyObject(Map<String, Object> vod) {
        Map<String, Object> h = new LinkedHashMap<>();
        for (String k : new String[]{"title", "pic", "pageUrl", "programId", "programName", "extraInfo", "caption", "subtitle", "duration", "domoClick"})
            h.put(k, vod.get(k));
        h.put("buttonText", "המשך צפייה");
        return h;
    }

    // ---------------------------------------------------------------- player

    /** The playlist of an episode or of the live channel, or null for an unknown vcm id. */
    Map<String, Object> playlist(String vcm) {
        Map<String, Object> live = obj(data.get("live"));
        boolean isLive = vcm.equals(live.get("vcmId"));
        Map<String, Object> ep = episodes.get(vcm);
        if (!isLive && ep == null) return null;
        Map<String, Object> show = isLive ? null : shows.get(str(ep.get("show")));
        String url = base + (isLive ? "/media/live.m3u8" : "/media/clip.m3u8");
        int duration = isLive ? 0 : SEGMENTS * SEGMENT_SECONDS;
        Map<String, Object> details = of("guid", vcm, "vid", vcm, "vidId", vcm, "isLive", isLive, "hasAds", true, "showShare", true,
                "contentType", isLive ? "live" : "vod",
                "programName", isLive ? epgProgram(System.currentTimeMillis(), 0).get("programName") : show.get("title"),
                "episodeName", isLive ? live.get("title") : ep.get("title"),
                "programStartDate", isLive ? (long) epgProgram(System.currentTimeMillis(), 0).get("startTime") / 1000 : 0L,
                "directLink", WEB + (isLive ? "/live/main" : "/player/" + show.get("id") + "/" + vcm),
                "pageUrl", isLive ? "" : "/episodes/" + show.get("id"), "thumbnailPath", base + "/img/thumb-" + vcm + "-%TIME%.png",
                "extraParams", of("protectedContent", !isLive && Boolean.TRUE.equals(ep.get("protected")), "showEPG", isLive));
        Map<String, Object> playlist = of("videoDetails", details,
                "media", List.of(of("url", url, "cdn", "stub", "ssai", false, "duration", duration, "startIn", 0)),
                "creditsTime", 0, "iu", "/1000/app/player", "domoPlay", of("item_id", vcm, "content_type", details.get("contentType")),
                "makoCatDFP", of("iu", "/1000/app/player", "cust_params", of("vcmid", vcm)), "custParams", "vcmid=" + vcm + "&device=%DEVICE_ID%");
        if (!isLive) {
            Map<String, Object> next = nextEpisode(ep);
            if (next != null)
                playlist.put("nextEpisode", of("pageUrl", next.get("pageUrl"), "title", next.get("title"), "extraInfo", next.get("extraInfo"), "mobilePicUrl", next.get("pic")));
        }
        return playlist;
    }

    private Map<String, Object> nextEpisode(Map<String, Object> ep) {
        boolean found = false;
        for (Map<String, Object> e : episodes.values()) {
            if (found && e.get("show").equals(ep.get("show")) && e.get("special").equals(false)) return episodeItem(e);
            if (e == ep) found = !ep.get("special").equals(true);
        }
        return null;
    }

    /** The live channel's program at an offset of whole programs from the one on air at now. */
    private Map<String, Object> epgProgram(long now, int offset) {
        Map<String, Object> live = obj(data.get("live"));
        long len = ((Number) live.get("programMinutes")).longValue() * 60_000L;
        long slot = now / len + offset;
        List<Object> names = arr(live.get("programs"));
        String name = str(names.get((int) Math.floorMod(slot, (long) names.size())));
        long start = slot * len;
        String hm = new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date(start));
        return of("programName", name, "startTime", start, "endTime", start + len, "displayStartTime", hm, "picture", img("epg-" + Math.floorMod(slot, (long) names.size())),
                "isLive", offset == 0, "isFuture", offset > 0);
    }

    /** The EPG of the live channel: the programs of the DVR window, the one on air and the next two. */
    Map<String, Object> epg(long now) {
        Map<String, Object> live = obj(data.get("live"));
        int back = (int) (((Number) live.get("dvrMinutes")).longValue() / ((Number) live.get("programMinutes")).longValue());
        List<Object> programs = new ArrayList<>();
        for (int o = -back; o <= 2; o++) programs.add(epgProgram(now, o));
        return of("channelId", live.get("channelId"), "programs", programs);
    }

    /** A live HLS playlist: the clip's segments looped on the clock, with the DVR window behind the live edge. */
    String livePlaylist(long now) {
        Map<String, Object> live = obj(data.get("live"));
        long window = ((Number) live.get("dvrMinutes")).longValue() * 60 / SEGMENT_SECONDS;
        long last = now / 1000 / SEGMENT_SECONDS, first = last - window;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:" + first
                + "\n#EXT-X-DISCONTINUITY-SEQUENCE:" + Math.floorDiv(first, SEGMENTS) + "\n");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT);
        for (long s = first; s < last; s++) {
            if (s % SEGMENTS == 0 && s != first) b.append("#EXT-X-DISCONTINUITY\n");
            if (s == first || s % SEGMENTS == 0) b.append("#EXT-X-PROGRAM-DATE-TIME:").append(iso.format(new Date(s * SEGMENT_SECONDS * 1000))).append('\n');
            b.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nclip").append(s % SEGMENTS).append(".ts\n");
        }
        return b.toString();
    }

    // ---------------------------------------------------------------- promo and feed

    Map<String, Object> promo(String id) {
        Map<String, Object> show = shows.get(str(arr(obj(data.get("home")).get("mainPromotion")).get(id.equals("main") ? 0 : 1)));
        return of("image", img("promo-" + id), "imageClose", img("promo-" + id + "-closed"), "clickUrl", "/program/" + show.get("id"),
                "iu", "/1000/app/promo_" + id, "domoClick", of("item_id", "promo-" + id, "content_type", "promo"),
                "domoClickClose", of("item_id", "promo-" + id, "content_type", "promo_close"));
    }

    private Map<String, Object> feedItem(Map<String, Object> ep, long now) {
        String vcm = str(ep.get("vcmId"));
        Map<String, Object> show = shows.get(str(ep.get("show")));
        return of("vcmId", vcm, "type", "video", "publishDate", now - episodesIndex(vcm) * 3_600_000L, "updateDate", now,
                "firstFrameImage", img(vcm), "title", ep.get("title"), "description", ep.get("description"),
                "shareUrl", WEB + "/player/" + show.get("id") + "/" + vcm, "feedUrl", base + "/feed/item/" + vcm, "importance", 0,
                "promoTag", show.get("title"), "video", of("videoUrl", base + "/media/clip.m3u8", "domoPlay", Json.write(of("item_id", vcm, "content_type", "short"))),
                "authors", List.of(of("author", show.get("title"), "authorImageTheme", of("picUrl", img(show.get("id") + "-logo")))));
    }

    private int episodesIndex(String vcm) { return new ArrayList<>(episodes.keySet()).indexOf(vcm); }

    /** Page n (1-based) of the feed: every episode as a short video, newest first. */
    Map<String, Object> feed(int n, long now) {
        Map<String, Object> feed = obj(data.get("feed"));
        int size = ((Number) feed.get("pageSize")).intValue();
        List<Map<String, Object>> all = new ArrayList<>(episodes.values());
        List<Object> shorts = new ArrayList<>();
        for (int i = (n - 1) * size; i >= 0 && i < Math.min(all.size(), n * size); i++) shorts.add(feedItem(all.get(i), now));
        return of("channelName", feed.get("channelName"), "lastUpdate", String.valueOf(now), "timestamp", now, "headerLogo", img("feed-logo"),
                "channelVcmId", "feed", "historyFilterDays", 60, "random", false,
                "makoCatDFP", of("iu", "/1000/app/feed", "cust_params", of("section", "feed")), "shorts", shorts);
    }

    /** One feed item as its deep link answers it, or null. */
    Map<String, Object> feedShort(String vcm, long now) {
        Map<String, Object> ep = episodes.get(vcm);
        return ep == null ? null : of("short", Json.write(feedItem(ep, now)));
    }
}
