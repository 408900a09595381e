0
http://localhost:8080/map
Menu
Mapa
Hledat
Zadat GPS
Nastavení
Info
O aplikaci
Konec
OK
Menu
Zpět
Změnit
Chyba spojení se serverem
Mapu posunete šipkami nebo klávesami 1, 3, 7 a 9.|Klávesy * a # mění měřítko.|Klávesa 5 zapne kurzor, který měří vzdálenost od středu mapy.|Levá měkká klávesa otevře menu mapy, pravá hlavní menu.|V nastavení zapnete zobrazení polohy GPS a vysokou kvalitu map.|Hledání najde místa podle začátku názvu, ze seznamu pak vyberete to pravé.|Polohu zadáte v menu Zadat GPS.
Prohlížeč map pro mobilní telefony.|Mapové podklady poskytuje mapový server.
Zobrazit GPS
Vysoká kvalita
Zadejte místo:
Měřítko
Hledat
Zadat GPS
Kurzor
Zobrazit GPS
Hlavní menu
Zrušit
Skrýt GPS
Zpět
Vzdálenost: 
49°11'57.09" s. š.
16°35'23.07" v. d.
Nenalezeno
Hledat:
Výsledky
Načítám...
84 km
40 km
10 km
5,6 km
2 km
800 m
288 m
144 m
80 m
Zpět
Přejít na pozici
