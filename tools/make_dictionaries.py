#!/usr/bin/env python3
"""Writes src/main/assets/En_Ta.db and Ta_En.db: table words(_id = 0-based position in sorted word
order, word, phonetic, detail HTML). Run from the project root: python3 tools/make_dictionaries.py"""
import os, sqlite3
from urllib.parse import quote

# word: (phonetic, part of speech, meanings, see-also words)
EN_TA = {
    'apple': ('/ˈæp.əl/', 'n.', 'ஆப்பிள் (āppiḷ) - a round fruit with red or green skin', ['fruit']),
    'book': ('/bʊk/', 'n.', 'புத்தகம் (puttakam)', ['school']),
    'brother': ('/ˈbrʌð.ər/', 'n.', 'சகோதரன் (sakōtaraṉ); அண்ணன் (elder), தம்பி (younger)', ['sister']),
    'cat': ('/kæt/', 'n.', 'பூனை (pūṉai)', ['dog']),
    'dog': ('/dɒɡ/', 'n.', 'நாய் (nāy)', ['cat']),
    'eat': ('/iːt/', 'v.', 'சாப்பிடு (sāppiṭu); உண் (uṇ)', ['food']),
    'eye': ('/aɪ/', 'n.', 'கண் (kaṇ)', []),
    'father': ('/ˈfɑː.ðər/', 'n.', 'அப்பா (appā); தந்தை (tantai)', ['mother']),
    'fire': ('/faɪər/', 'n.', 'நெருப்பு (neruppu); தீ (tī)', ['water']),
    'flower': ('/ˈflaʊ.ər/', 'n.', 'பூ (pū); மலர் (malar)', ['tree']),
    'food': ('/fuːd/', 'n.', 'உணவு (uṇavu)', ['eat', 'rice']),
    'fruit': ('/fruːt/', 'n.', 'பழம் (paḻam)', ['apple']),
    'house': ('/haʊs/', 'n.', 'வீடு (vīṭu)', []),
    'milk': ('/mɪlk/', 'n.', 'பால் (pāl)', []),
    'moon': ('/muːn/', 'n.', 'நிலா (nilā); சந்திரன் (cantiraṉ)', ['sun']),
    'mother': ('/ˈmʌð.ər/', 'n.', 'அம்மா (ammā); தாய் (tāy)', ['father']),
    'rain': ('/reɪn/', 'n.', 'மழை (maḻai)', ['water']),
    'rice': ('/raɪs/', 'n.', 'அரிசி (arici) - the grain; சோறு (cōṟu) - cooked rice', ['food']),
    'school': ('/skuːl/', 'n.', 'பள்ளி (paḷḷi)', ['book']),
    'sister': ('/ˈsɪs.tər/', 'n.', 'சகோதரி (sakōtari); அக்கா (elder), தங்கை (younger)', ['brother']),
    'sun': ('/sʌn/', 'n.', 'சூரியன் (sūriyaṉ); கதிரவன் (katiravaṉ)', ['moon']),
    'tree': ('/triː/', 'n.', 'மரம் (maram)', ['flower']),
    'water': ('/ˈwɔː.tər/', 'n.', 'தண்ணீர் (taṇṇīr); நீர் (nīr)', ['rain']),
}
TA_EN = {
    'அப்பா': ('appā', 'n.', 'father', ['அம்மா']),
    'அம்மா': ('ammā', 'n.', 'mother', ['தாய்', 'அப்பா']),
    'அரிசி': ('arici', 'n.', 'rice (the grain)', ['சோறு']),
    'ஆப்பிள்': ('āppiḷ', 'n.', 'apple', ['பழம்']),
    'உணவு': ('uṇavu', 'n.', 'food', ['சோறு']),
    'கண்': ('kaṇ', 'n.', 'eye', []),
    'சூரியன்': ('sūriyaṉ', 'n.', 'sun', ['நிலா']),
    'சோறு': ('cōṟu', 'n.', 'cooked rice', ['அரிசி']),
    'தண்ணீர்': ('taṇṇīr', 'n.', 'water', ['நீர்']),
    'தாய்': ('tāy', 'n.', 'mother', ['அம்மா']),
    'நாய்': ('nāy', 'n.', 'dog', ['பூனை']),
    'நிலா': ('nilā', 'n.', 'moon', ['சூரியன்']),
    'நீர்': ('nīr', 'n.', 'water', ['தண்ணீர்', 'மழை']),
    'நெருப்பு': ('neruppu', 'n.', 'fire', []),
    'பழம்': ('paḻam', 'n.', 'fruit', ['ஆப்பிள்']),
    'பள்ளி': ('paḷḷi', 'n.', 'school', ['புத்தகம்']),
    'பால்': ('pāl', 'n.', 'milk', []),
    'புத்தகம்': ('puttakam', 'n.', 'book', ['பள்ளி']),
    'பூ': ('pū', 'n.', 'flower', ['மரம்']),
    'பூனை': ('pūṉai', 'n.', 'cat', ['நாய்']),
    'மரம்': ('maram', 'n.', 'tree', ['பூ']),
    'மழை': ('maḻai', 'n.', 'rain', ['நீர்']),
    'வீடு': ('vīṭu', 'n.', 'house', []),
}


def write(path, entries):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute('CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT NOT NULL, phonetic TEXT, detail TEXT)')
    db.execute('CREATE INDEX words_word ON words (word)')
    for position, word in enumerate(sorted(entries)):
        phonetic, pos, meaning, see = entries[word]
        detail = '<b>%s</b> <i>%s</i><br>%s %s' % (word, phonetic, pos, meaning)
        if see:
            detail += '<hr>See also: ' + ', '.join('<a href="entry://%s">%s</a>' % (quote(w), w) for w in see)
        db.execute('INSERT INTO words VALUES (?, ?, ?, ?)', (position, word, phonetic, detail))
    db.commit()
    db.execute('VACUUM')
    db.close()


write('src/main/assets/En_Ta.db', EN_TA)
write('src/main/assets/Ta_En.db', TA_EN)
