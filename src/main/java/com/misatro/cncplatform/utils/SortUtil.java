/*
 * Shared Comparator constants for sorting lists. Names and schedule start days are ordered by a
 * locale-aware Collator, and menus and favorites by their numeric sequence values. Each Collator
 * comes from Collator.getInstance when the class loads, so it follows the default locale at that
 * moment. The instances are shared by every sort that uses them.
 */
package com.misatro.cncplatform.utils;

import com.misatro.cncplatform.client.ClientData;
import com.misatro.cncplatform.dept.UserData;
import com.misatro.cncplatform.favorite.FavoriteListData;
import com.misatro.cncplatform.menu.MenuData;
import com.misatro.cncplatform.schedule.ScheduleData;

import java.text.Collator;
import java.util.Comparator;

public class SortUtil {
    /*
        userComparator, clientComparator 는 이름을 가나다순으로 정렬하기 위한 Comparator
     */
    public final static Comparator<UserData> userComparator = new Comparator<UserData>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(UserData user1, UserData user2) {
            // The collator ranks names by the locale's collation rules rather than by raw char
            // codes.
            return collator.compare(user1.getUserNm(), user2.getUserNm());
        }
    };

    public final static Comparator<ClientData> clientComparator = new Comparator<ClientData>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ClientData client1, ClientData client2) {
            return collator.compare(client1.getClientMemberName(), client2.getClientMemberName());
        }
    };

    public final static Comparator<ScheduleData> historyComparator = new Comparator<ScheduleData>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ScheduleData schedule1, ScheduleData schedule2) {
            // Start days are compared as text through the collator, not as parsed dates.
            return collator.compare(schedule1.getStartDay(), schedule2.getStartDay());
        }
    };

    /*
       메뉴 순서로 정렬
     */
    public final static Comparator<MenuData> menuComparator = new Comparator<MenuData>() {
        @Override
        public int compare(MenuData menu1, MenuData menu2) {
            // Ascending by getMenuSeq, returning -1, 1 or 0 by explicit comparison.
            return menu1.getMenuSeq() < menu2.getMenuSeq() ? -1 : menu1.getMenuSeq() > menu2.getMenuSeq() ? 1 : 0;
        }
    };

    public final static Comparator<FavoriteListData> favoriteComparator = new Comparator<FavoriteListData>() {
        @Override
        public int compare(FavoriteListData favorite1, FavoriteListData favorite2) {
            // Each getSeqDsp is parsed with Integer.parseInt, so "10" sorts after "9". A null or
            // non-numeric value throws NumberFormatException during the sort.
            return Integer.parseInt(favorite1.getSeqDsp()) < Integer.parseInt(favorite2.getSeqDsp()) ? -1 : Integer.parseInt(favorite1.getSeqDsp()) > Integer.parseInt(favorite2.getSeqDsp()) ? 1 : 0;
        }
    };

    /*
       검색 결과를 이름 가나다순으로 정렬하기 위한 Comparator
     */
    public final static Comparator<UserData> searchComparator = new Comparator<UserData>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(UserData user1, UserData user2) {
            // Gives the same ordering as userComparator, by collated user name.
            return collator.compare(user1.getUserNm(), user2.getUserNm());
        }
    };
}
