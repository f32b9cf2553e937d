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
        // Uses the default locale's rules, captured when the class loads, so names sort in 가나다
        // order under a Korean locale.
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(UserData Object1, UserData Object2) {
            return collator.compare(Object1.getUserNm(), Object2.getUserNm());
        }
    };

    public final static Comparator<ClientData> clientComparator = new Comparator<ClientData>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ClientData Object1, ClientData Object2) {
            return collator.compare(Object1.getClientMemberName(), Object2.getClientMemberName());
        }
    };

    public final static Comparator<ScheduleData> historyComparator = new Comparator<ScheduleData>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ScheduleData Object1, ScheduleData Object2) {
            // Start days are compared as text, so the order is chronological only when every value
            // has the same fixed-width, year-first format.
            return collator.compare(Object1.getStartDay(), Object2.getStartDay());
        }
    };

    /*
       메뉴 순서로 정렬
     */
    public final static Comparator<MenuData> menuComparator = new Comparator<MenuData>() {
        @Override
        public int compare(MenuData Object1, MenuData Object2) {
            // Compares instead of subtracting, so extreme sequence values cannot overflow.
            return Object1.getMenuSeq() < Object2.getMenuSeq() ? -1 : Object1.getMenuSeq() > Object2.getMenuSeq() ? 1 : 0;
        }
    };

    public final static Comparator<FavoriteListData> favoriteComparator = new Comparator<FavoriteListData>() {
        @Override
        public int compare(FavoriteListData Object1, FavoriteListData Object2) {
            // Sorts numerically, so "10" comes after "9". A null or non-numeric value throws
            // NumberFormatException out of the sort.
            return Integer.parseInt(Object1.getSeqDsp()) < Integer.parseInt(Object2.getSeqDsp()) ? -1 : Integer.parseInt(Object1.getSeqDsp()) > Integer.parseInt(Object2.getSeqDsp()) ? 1 : 0;
        }
    };

    /*
       검색 결과를 이름 가나다순으로 정렬하기 위한 Comparator
     */
    public final static Comparator<UserData> searchComparator = new Comparator<UserData>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(UserData Object1, UserData Object2) {
            return collator.compare(Object1.getUserNm(), Object2.getUserNm());
        }
    };
}
