package com.valbenex.assistant.android.presenter.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbenex.assistant.android.AppTestSupport;
import com.valbenex.assistant.android.UserSteps;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.data.BookRepository;
import com.valbenex.assistant.android.data.ImageRepository;
import com.valbenex.assistant.android.data.TestMediaStore;
import com.valbenex.assistant.android.frag.album.AlbumTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BookListPresenterTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        TestMediaStore.install();
    }

    private static List<String> names(List<Image> images) {
        List<String> names = new ArrayList<>();
        for (Image image : images) {
            String path = image.getLocalPath();
            names.add(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
        }
        return names;
    }

    private static void photo(String name, int day, int hour, int minute, int second, double lat, double lng) {
        java.io.File f = TestMediaStore.takePhoto(name, 2026, 3, day, hour, minute, lat, lng);
        if (second != 0) {
            TestMediaStore.addSeconds(f, second);
        }
    }

    @Test
    public void timeGapsMakeStoriesDaysAndBooks_andPhotosInChinaAreLeftOut() {
        Locale.setDefault(Locale.GERMANY);   // a comma as the decimal separator
        double lat = 35.6586, lng = 139.7454;
        photo("a", 1, 10, 0, 0, lat, lng);
        photo("a2", 1, 10, 0, 1, lat, lng);          // a second later: replaces a in the book
        photo("b", 1, 10, 30, 1, lat, lng);          // 30 minutes on: the same story
        photo("c", 1, 11, 0, 2, lat, lng);           // 30 minutes and a second on: a new story
        photo("beijing", 1, 11, 10, 0, 39.9139, 116.4103);
        photo("shanghai", 1, 11, 20, 0, 31.2304, 121.4737);
        photo("hongkong", 1, 12, 0, 0, 22.2819, 114.1580);
        photo("d", 3, 9, 0, 0, lat, lng);            // two days on: day 3 of the same trip
        photo("e", 8, 9, 1, 0, lat, lng);            // five days and a minute on: a new book
        TestMediaStore.takePhoto("osaka1", 2025, 12, 30, 10, 0, 34.6937, 135.5023);   // a trip over New Year
        TestMediaStore.takePhoto("osaka2", 2026, 1, 2, 10, 0, 34.6937, 135.5023);

        AlbumTestSupport.consentAndBuild(AlbumTestSupport.openAlbumTab(UserSteps.startMain()), 3);
        List<Book> books = BookRepository.newInstance().getBooks().toBlocking().single();
        assertEquals(4, books.get(2).getDays().get(1).getDay());   // 30 Dec to 2 Jan
        Book trip = books.get(1);
        List<Day> days = trip.getDays();
        assertEquals(2, days.size());
        Day first = days.get(0).getDay() == 1 ? days.get(0) : days.get(1);
        Day third = days.get(0).getDay() == 1 ? days.get(1) : days.get(0);
        assertEquals(3, third.getDay());
        List<Story> stories = first.getStorys();
        assertEquals(3, stories.size());
        assertEquals("[a2, b]", names(stories.get(0).getSelectedImages()).toString());
        assertEquals(3, ImageRepository.newInstance().getRecommendImages(stories.get(0)).toBlocking().single().size());
        assertEquals("[c]", names(stories.get(1).getSelectedImages()).toString());
        assertEquals("[hongkong]", names(stories.get(2).getSelectedImages()).toString());
        assertEquals("[d]", names(third.getStorys().get(0).getSelectedImages()).toString());
        assertEquals("[e]", names(books.get(0).getDays().get(0).getStorys().get(0).getSelectedImages()).toString());
        assertTrue(trip.getCountries().contains("Japan"));
        assertEquals("Hanoi", stories.get(2).getLocation());   // Hong Kong's nearest place in the catalogue
    }
}
