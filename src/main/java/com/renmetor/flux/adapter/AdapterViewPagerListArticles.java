package com.renmetor.flux.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.renmetor.flux.fragments.FragmentEnImages;
import com.renmetor.flux.fragments.FragmentListArticlesCommunes;
import com.renmetor.flux.fragments.FragmentListeCommunes;
import com.renmetor.flux.fragments.FragmentResultats;
import com.renmetor.flux.model.Page;
import com.renmetor.flux.model.Section;
import com.renmetor.flux.utils.ActivityAndFragmentHelper;
import com.renmetor.flux.utils.ActivityAndFragmentResolverInterface;
import com.renmetor.sportsauvergne.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over the pages repeated twelve times. Each page maps either to a dedicated fragment or to
 * an article list filtered by its selected sections.
 */
public class AdapterViewPagerListArticles extends FragmentStatePagerAdapter {

    // liste des sections
    private final List<Section> sections;
    // liste des pages affichées dans la section normale
    private final List<Page> pages;
    // context de l'adapteur
    private final Context context;

    private final ActivityAndFragmentResolverInterface resolver;


    public AdapterViewPagerListArticles(FragmentManager fm, Context context, List<Section> sections, List<Page> pages) {
        super(fm);
        this.sections = sections;
        this.pages = pages;
        this.context = context;
        resolver = ActivityAndFragmentHelper.getResolver();
    }

    @Override
    public Fragment getItem(int position) {
        // les positions au-delà du nombre de pages reviennent sur les pages réelles
        if (position >= pages.size()) {
            position = position % pages.size();
        }

        Page page = pages.get(position);
        Fragment fragment;
        // A title matching the communes string, ignoring case, wins over the index checks below.
        if (!TextUtils.isEmpty(page.titre) && page.titre.equalsIgnoreCase(context.getString(R.string.communes))) {
            fragment = FragmentListeCommunes.newInstance();
        } else if (page.index == 20) {
            fragment = FragmentListArticlesCommunes.newInstance(Long.toString(page.uid), page.titre, true);
        } else if (page.index == 6) {
            fragment = new FragmentResultats();
        } else if (page.index == 7) {
            // images mediafed
            fragment = FragmentEnImages.newInstance();
        } else {
            // chaine de caractère qui contient l'identifiant de la page
            String idPageString = String.valueOf(page.uid);
            // chaine de caractere qui contient la liste des identifiants des sections sélectionnées
            // valeurs séparées par un "-" si plusieurs sections sélectionnées ou vide si aucune section sélectionnée
            StringBuilder selectedSections = new StringBuilder();
            // récupère la liste des sections pour cette page
            List<Section> pageSections = getSectionsForPage(page.uid);
            // nombre de sections de la page
            int nbSections = 0;
            // identifiants des sections sélectionnées
            List<Long> pageSectionUids = new ArrayList<>();
            // nbSections counts every section of the page, selected or not; only selected uids are
            // kept.
            if (pageSections.size() > 0) {
                for (int i = 0; i < pageSections.size(); i++) {
                    boolean sectionSelected = pageSections.get(i).selected;
                    if (sectionSelected) {
                        pageSectionUids.add(pageSections.get(i).uid);
                    }
                    nbSections++;
                }
            }
            // identifiants de section
            if (pageSectionUids.size() > 0) {
                for (int i = 0; i < pageSectionUids.size() - 1; i++) {
                    selectedSections.append(Long.toString(pageSectionUids.get(i))).append("-");
                }
                // ajout du dernier élement sans le "-"
                selectedSections.append(Long.toString(pageSectionUids.get(pageSectionUids.size() - 1)));
            }
            // The folded position is passed, so every repeated copy of a page gets the same value.
            fragment = resolver.createArticleListItem(idPageString, selectedSections.toString(), position, nbSections);
        }
        return fragment;
    }

    /**
     * Méthode utilitaire qui permet de récupérer le nombre de pages du ViewPager sans valeurs factices ajoutés dans la méthode {@link AdapterViewPagerListArticles#getCount()}
     *
     * @return le nombre de pages réelles contenus dans la liste
     */
    public int getRealCount() {
        return pages.size();
    }

    @Override
    public int getCount() {
        // Twelve copies of the real pages; 5 pages give 60 positions. getRealCount returns the
        // unrepeated number.
        return pages.size() * 12;
    }

    /**
     * Permet de récupérer la liste des sections pour une page définie par son identifiant
     *
     * @param idPage identifiant de la page
     * @return liste des sections pour la page
     */
    private List<Section> getSectionsForPage(long idPage) {
        // Keeps the order of the sections list. The result is empty when no section belongs to the
        // page.
        List<Section> pageSections = new ArrayList<>();
        // on parcours toutes les sections
        for (Section section : sections) {
            if (section.uidPage == idPage) {
                pageSections.add(section);
            }
        }
        return pageSections;
    }
}
